package com.valraren.gamesdk.callback;

/**
 * Gets the id of a transaction paid from the user's balance.
 */
public interface TransactionStatusCallback extends ScoinCallback<String> {
}
