/*
 * Holds three game sound effects behind a lazily created single instance; init must load them
 * before any play or dispose call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

public class SoundManager implements Disposable {
	
	private static SoundManager soundManager;
	private Sound attack;
	private Sound panzer;
	private Sound bang;

	public static SoundManager ourInstance() {
		if (soundManager == null) {
			soundManager = new SoundManager();
		}
		return soundManager;
	}

	@Override
	public void dispose() {
		// Clearing the singleton means the next ourInstance creates a fresh manager, and that
		// manager needs init again.
		soundManager =  null;
		attack.dispose();
		panzer.dispose();
		bang.dispose();
	}

	public void init() {
		attack = Gdx.audio.newSound(Gdx.files.internal("soundEffect/shoot.mp3"));
		panzer = Gdx.audio.newSound(Gdx.files.internal("soundEffect/panzer.mp3"));
		bang = Gdx.audio.newSound(Gdx.files.internal("soundEffect/bang.mp3"));
	}

	public void playBang() {
		// Plays at full volume, pitch 0.85 and centered pan.
		bang.play(1f, 0.85f, 0);
	}

	public void playMelee() {
		// Stopping every playing instance first keeps rapid melee hits from overlapping.
		attack.stop();
		attack.play(1f, 0.85f, 0);
	}

	public void playPanzer() {
		panzer.play(1f, 0.85f, 0);
	}
}
