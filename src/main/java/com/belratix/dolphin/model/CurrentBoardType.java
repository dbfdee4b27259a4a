package com.belratix.dolphin.model;

/**
 * Which board the game shows: the player's own, a visited one, a rival's, an RPG area or an arena.
 */
public enum CurrentBoardType {
	Home,
	Foreign,
	Rival,
	RpgArea,
	Arena
}
