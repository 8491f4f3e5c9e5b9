package com.valraren.gamesdk.callback;

/**
 * Gets the game's play-time reminder from the server's game data.
 */
public interface OnGetGameReminderListener extends ScoinCallback<String> {
}
