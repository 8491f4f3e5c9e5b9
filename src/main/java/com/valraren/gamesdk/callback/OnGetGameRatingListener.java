package com.valraren.gamesdk.callback;

/**
 * Gets the game's age rating from the server's game data.
 */
public interface OnGetGameRatingListener extends ScoinCallback<String> {
}
