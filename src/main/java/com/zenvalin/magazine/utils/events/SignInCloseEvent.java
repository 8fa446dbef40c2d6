package com.zenvalin.magazine.utils.events;

/**
 * Posted when the user closes the sign-in screen without signing in.
 */
public class SignInCloseEvent {
}
