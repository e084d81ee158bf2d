package com.jalrafen.audiobible.login;

/**
 * An item registered to the user or the device, as handed to LoginEventSync's callbacks.
 */
public class RegisteredItem {
}
