package com.jalrafen.audiobible.util;

/**
 * The base class of event listeners such as LoginManagerHelper.LoginEventSync.
 */
public abstract class EventSync {
}
