package com.zenvalin.magazine.managers;

/**
 * Builds the messages shown to the user.
 */
public class MessageManager {

    /**
     * Message asking the user to check the value of a form field.
     */
    public static String messageCheckField(String fieldName) {
        return "Please check the " + fieldName + " field.";
    }
}
