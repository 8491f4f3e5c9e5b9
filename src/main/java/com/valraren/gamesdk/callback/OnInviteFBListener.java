package com.valraren.gamesdk.callback;

/**
 * Gets the id of the Facebook invite request that the user sent.
 */
public interface OnInviteFBListener extends ScoinCallback<String> {
}
