package com.jalrafen.audiobible.login;

/**
 * The notifier that LoginManagerHelper makes for its login events.
 */
public class LoginStatusNotifier {
}
