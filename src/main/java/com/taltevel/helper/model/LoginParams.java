package com.taltevel.helper.model;

/**
 * Login parameters of the game; the platform's login takes none of its own.
 */
public class LoginParams {
}
