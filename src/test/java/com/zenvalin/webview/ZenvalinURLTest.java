/*
 * Checks how ZenvalinURL reads a URL under Robolectric. The referrer query parameter chooses how a
 * link opens and is then removed from the URL's string form. A local file URL gives its file name,
 * and a path with no query string. Text that is not a URL counts as invalid.
 */
package com.zenvalin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenvalinURLTest {

    @Test
    public void referrerChoosesWhereALinkOpensAndIsStrippedFromTheUrl() {
        ZenvalinURL modal = new ZenvalinURL("https://host.test/page.html?a=1&referrer=ZenvaLin&b=2");
        assertEquals(ZenvalinURL.REFERRER_MODALLY, modal.getReferrer());
        // Only the referrer pair is removed, and the parameters on each side of it keep their
        // order as a=1&b=2.
        assertEquals("https://host.test/page.html?a=1&b=2", modal.toString());

        assertEquals(ZenvalinURL.REFERRER_EXTERNAL, new ZenvalinURL("https://host.test/?referrer=Safari").getReferrer());
        assertEquals(ZenvalinURL.REFERRER_WEBVIEW, new ZenvalinURL("https://host.test/?referrer=WebView").getReferrer());
        // With no referrer parameter at all, the result is REFERRER_NONE rather than an error.
        assertEquals(ZenvalinURL.REFERRER_NONE, new ZenvalinURL("https://host.test/x.html").getReferrer());
    }

    @Test
    public void localPageNamesItsFileAndBadUrlIsInvalid() {
        ZenvalinURL page = new ZenvalinURL("file:///data/issue-1/page2.html?referrer=WebView");
        assertEquals("page2.html", page.getFileName());
        // The local path stops before the query string, so the referrer does not appear in it.
        assertEquals("file:///data/issue-1/page2.html", page.getLocalPath());
        assertFalse(new ZenvalinURL("not a url").isValid());
    }
}
