package com.valraren.gamesdk.callback;

/**
 * Gets the balance of the logged-in user's account.
 */
public interface OnGetUserBalanceListener extends ScoinCallback<Long> {
}
