/*
 * MIDlet entry point that ties the platform lifecycle to ScreenManager and SoundPlayer. The first
 * startApp creates the ScreenManager. pauseApp stops both repaint timers and either releases the
 * sound or hides the main menu. A later startApp restarts the timers, and the music while a screen
 * is loading. destroyApp saves settings and refuses a conditional exit when saving fails.
 */
package Football;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ScreenManager;
import unnamed.SoundPlayer;

public class Football_2 extends MIDlet
{
	public static String version = null;

	private static Football_2 instance;

	private boolean firstStart = true;
	private boolean paused = false;

	public Football_2()
	{
		instance = this;
	}

	protected void startApp()
	{
		Football_2.version = getAppProperty("MIDlet-Version");

		// startApp runs again on every resume, so the screen setup is guarded to happen
		// only on the first start.
		if (firstStart)
		{
			firstStart = false;
			new ScreenManager(Display.getDisplay(this), this);
		}

		// paused is never cleared, so every startApp after the first pause restarts the timers.
		if (paused)
		{
			if (ScreenManager.isScreenLoading())
			{
				SoundPlayer.getInstance().playMusic();
			}

			ScreenManager.instance.getMenuCanvas().startRepaintTimer(50, 50);
			ScreenManager.instance.getMainMenu().startRepaintTimer(50, 50);
		}
	}

	protected void pauseApp()
	{
		if (ScreenManager.isScreenLoading())
		{
			SoundPlayer.getInstance().release();
		}
		else
		{
			ScreenManager.instance.getMainMenu().hideNotify();
		}

		ScreenManager.instance.getMenuCanvas().stopRepaintTimer();
		ScreenManager.instance.getMainMenu().stopRepaintTimer();

		paused = true;
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// Throwing MIDletStateChangeException asks the platform to keep running; with
		// unconditional true the exit goes ahead even when settings were not saved.
		if (!ScreenManager.instance.getMenuCanvas().saveSettings() && !unconditional)
			throw new MIDletStateChangeException();
	}

	public void quitApp()
	{
		try
		{
			// If destroyApp throws, notifyDestroyed is skipped and the app keeps running.
			instance.destroyApp(false);
			instance.notifyDestroyed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
