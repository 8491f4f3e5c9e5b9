package com.valraren.gamesdk;

/**
 * Adds a phone number to a profile that has none (started with the "com.valraren.gamesdk.update_type"
 * extra PROFILE); the same form as UpdatePhoneActivity, empty.
 */
public class AddPhoneActivity extends UpdatePhoneActivity {
}
