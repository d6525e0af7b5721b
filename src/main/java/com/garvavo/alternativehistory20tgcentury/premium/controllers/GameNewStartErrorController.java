/*
 * Keeps a "new game start failed" flag that survives restarts: it is read from the "RestartError"
 * preference when the class is first loaded, and written back through setNewGameStartError. The
 * two check methods compare restart-in-progress preference flags against the current error and
 * raise the error when a restart appears to have been cut short. A raised error is never
 * overwritten by these checks and is cleared only by an explicit setNewGameStartError(false).
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class GameNewStartErrorController {

    /**
     * Created eagerly when the class is initialised, so GameEngineController.getContext() must
     * already return a context by the first reference to this class.
     */
    private static final GameNewStartErrorController ourInstance = new GameNewStartErrorController();

    /**
     * In-memory copy of the persisted "RestartError" preference; false when the key has never been
     * written.
     */
    private boolean newGameStartError;

    private GameNewStartErrorController() {
        SharedPreferences shared = GameEngineController.getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        newGameStartError = shared.getBoolean("RestartError", false);
        KievanLog.log("GameNewStartErrorController initialized! newGameStartError = " + newGameStartError);
    }

    public static GameNewStartErrorController getInstance() {
        return ourInstance;
    }

    public void checkIfPlayerCountryLoadingInterrupted() {
        // Example: "PlayerRestartLoadingStatus" true and no existing error gives true, so the
        // error is raised and persisted.
        boolean restartLoadingInterrupted = GameEngineController.getShared().getBoolean("PlayerRestartLoadingStatus", false) && !newGameStartError;
        KievanLog.log("GameNewStartErrorController -> isRestartLoadingInterrupted(), restartLoadingInterrupted = " + restartLoadingInterrupted);

        // Если ошибка новой игры уже установлена - не перезаписываем её.
        if (!newGameStartError) {
            // This also writes false when no interruption is found, so the preference is written
            // on every call made while no error is set.
            setNewGameStartError(restartLoadingInterrupted);
        }
    }

    public void checkIfRestartLoadingInterrupted() {
        boolean restartLoading = GameEngineController.getShared().getBoolean("RestartLoadingStatus", false);
        boolean cloudRestartLoading = GameEngineController.getShared().getBoolean("CloudRestartLoadingStatus", false);

        // A restart started from the cloud does not count as interrupted. Example: restart true
        // and cloud true gives false.
        boolean restartLoadingInterrupted = restartLoading && !newGameStartError && !cloudRestartLoading;
        KievanLog.log("GameNewStartErrorController -> isRestartLoadingInterrupted(), restartLoadingInterrupted = " + restartLoadingInterrupted);

        // Если ошибка новой игры уже установлена - не перезаписываем её.
        if (!newGameStartError) {
            setNewGameStartError(restartLoadingInterrupted);
        }

        // Если установлен флаг облачного рестарта - сбрасываем оба флага рестарта в false.
        if (cloudRestartLoading) {
            // Both flags are cleared only after the error decision above has been made, so that
            // decision still sees the original values.
            GameEngineController.getShared().edit().putBoolean("RestartLoadingStatus", false).apply();
            GameEngineController.getShared().edit().putBoolean("CloudRestartLoadingStatus", false).apply();
        }
    }

    public boolean isNewGameStartError() {
        KievanLog.log("GameNewStartErrorController -> isNewGameStartError(), newGameStartError = " + newGameStartError);
        return newGameStartError;
    }

    /**
     * True when a restart is flagged as in progress while the tutorial step is still 0.
     */
    public boolean isTutorialResetFailed() {
        boolean tutorialResetFailed =
                GameEngineController.getShared().getBoolean("RestartLoadingStatus", false) &&
                InteractiveController.getInstance().getStep() == 0;
        KievanLog.log("GameNewStartErrorController -> isTutorialResetFailed(), tutorialResetFailed = " + tutorialResetFailed);
        return tutorialResetFailed;
    }

    /**
     * The in-memory field changes at once, and apply() queues the preference write in the
     * background.
     */
    public void setNewGameStartError(boolean newGameStartError) {
        this.newGameStartError = newGameStartError;
        KievanLog.log("GameNewStartErrorController -> setNewGameStartError(), newGameStartError = " + newGameStartError);
        GameEngineController.getShared().edit().putBoolean("RestartError", newGameStartError).apply();
    }

}
