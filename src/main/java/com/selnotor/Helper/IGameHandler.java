/*
 * Callbacks for a game message code and for saving the level, position string, canju and music
 * settings.
 */
package com.selnotor.Helper;

public interface IGameHandler {
	void HandlerMsg(int msg);
	void SaveLV(int lv);
	void SaveJM(String jm);
	void SaveCanJu(int canJu);
	void ChangeMusic(boolean open);

}
