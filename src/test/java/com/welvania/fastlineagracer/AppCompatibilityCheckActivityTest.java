/*
 * Tests the launcher gate under Robolectric. On the default model it starts
 * FastlineAgRacerAppActivity and finishes at once. For the model names "LG Ally" and "ally" it
 * first shows a warning dialog. That dialog's positive button starts the game and finishes, and
 * its negative button kills the process.
 */
package com.welvania.fastlineagracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppCompatibilityCheckActivityTest {

    @Test
    public void supportedDeviceStartsTheGameAndFinishes() {
        AppCompatibilityCheckActivity gate = Robolectric.buildActivity(AppCompatibilityCheckActivity.class).setup().get();

        assertStartedGame(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void allyModelAsksFirstAndContinueStartsTheGame() {
        // ShadowBuild changes Build.MODEL for this test only; Robolectric resets it between tests,
        // so the other tests see the default model.
        ShadowBuild.setModel("LG Ally");
        AppCompatibilityCheckActivity gate = Robolectric.buildActivity(AppCompatibilityCheckActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This device may not run the game well. Continue anyway?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The gate must stay open while the dialog waits for an answer.
        assertFalse(gate.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the click posted has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertStartedGame(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void quitOnTheDialogKillsTheProcess() {
        ShadowBuild.setModel("ally");
        Robolectric.buildActivity(AppCompatibilityCheckActivity.class).setup();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // ShadowProcess records the kill instead of ending the JVM, so the test can check which
        // pid was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void assertStartedGame(Intent started) {
        // Checks only the component's class name, not its package, flags or extras.
        assertEquals(FastlineAgRacerAppActivity.class.getName(), started.getComponent().getClassName());
    }
}
