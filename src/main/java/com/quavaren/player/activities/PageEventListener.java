package com.quavaren.player.activities;

// The player's page-event listener slot.
public interface PageEventListener {
}
