/*
 * Drives the screen flow as a state machine: commandAction turns a command's priority into an
 * action, navigate picks the next build state from the current state and that action, and
 * buildScreen prepares the canvas and records the state in currentState, so the next command is
 * routed from it. savedState remembers which menu branch, 2 or 3, a back action returns to, while
 * selection and teamSelect carry choices from one step to the next. The constructor must run
 * first, because it stores the static display and MIDlet that navigate and buildScreen use.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Screen Manager Module
 *
 * Handles screen navigation and flow.
 */
public final class ScreenManager implements TextMetrics, CommandListener
{
	/**
	 * Initialising this field runs MemoryProfile.getInstance, so the feature flags are set before
	 * the first screen is built.
	 */
	private MemoryProfile memoryProfile = MemoryProfile.getInstance();
	
	private int savedState = 0;
	
	private int currentState;
	
	/** is the manager busy processing commands */
	private boolean busy = false;	
		
	/**
	 * Filled across several steps: state 6 sets start, 7 sets end, 11, 12 and 14 set it from the
	 * game, and state 8 applies it to mainMenu.
	 */
	public Span selection = new Span();	
	
	private KeyEventCanvas currentScreen;
	public GameScreen mainMenu = new GameScreen(this);
	public MatchState teamSelect;
	
	private MainCanvas menuCanvas = null;
	private List listView;
	
	/** static reference to the display */
	public static Display display;
	
	/** reference to the MIDlet */
	private static MIDlet midlet;
	
	public static ScreenManager instance;
	
	/**
	 * True while a menuCanvas state or a state with no screen is current, and false for the
	 * mainMenu states 1 and 16; read through isScreenLoading.
	 */
	private static boolean screenLoading=false;
	
	/** 
	 * Getter method for the mainMenu
	 */
	public final GameScreen getMainMenu() 
	{
		return mainMenu;
	}
	
	public final MainCanvas getMenuCanvas()
	{
		return menuCanvas;
	}
	
	public static boolean isScreenLoading() {
		return screenLoading;
	}
	
	public final void commandAction(Command cmd,Displayable dis)
	{
		// Priority 99 is the one buildScreen gives its back command; every other priority is
		// passed to navigate as the action.
		if( cmd.getPriority() == 99) // back command
		{
			navigate(currentState, 99);
		} 
		else
		{
			Analytics.getInstance();
			// In states 9 and 10, any non-back command reloads the strings and resets the game
			// data, then goes back the same way the back command does.
			if( currentState == 9 ||
					currentState == 10 )
			{
				LocalizedStrings.reload();							
				GameData.reset();									
				navigate(currentState, 99);
			}
			else
			{
				// Clearing savedState lets navigate default it to 2 after this step, unless the
				// chosen branch sets it.
				savedState = 0;
				navigate(currentState, cmd.getPriority());
			} 
		}    
	}
	/**
	 * Screen navigation method
	 */
	public final void navigate(int nextState, int action)
	{
		// Blocks re-entry while a step is running. repeatState goes through the private
		// navigate(int), which calls buildScreen directly, so this flag does not block it.
		if(busy)
		{
			return;
		}
		
		busy = true;
		currentScreen = null;
		listView = null;
		
		// back navigation
		if((action == 99) && (nextState != 3 && nextState != 2) ){
			repeatState();
			display.setCurrent(currentScreen);
			busy=false;
			return;
		}

		//depending upon the next state switch
		switch(nextState)
		{
			case 0:
				buildScreen(16);
				break;
				
			case 1:
				switch(action)
				{
					case 0:
						buildScreen(3);						
						break;

					case 10:
						break;
				 			
					default:
						mainMenu.engine.stop();
						if(teamSelect != null) {
							// The action packs two values, bits 1 to 8 and bits 9 to 16, and bit 0
							// is dropped; for example, action 2566 (0xA06) gives 3 and 5.
							teamSelect.applyMove(teamSelect.getCurrent(), (action>>1)&0xFF, (action>>9)&0xFF);
							teamSelect.saveProgress();
							buildScreen(19);
							break;
						}
				 		buildScreen(2); 
						break;
				} // end of switch(action)
				break;
			
			case 2:
				switch(action)
				{
					case 0: 
					  buildScreen(6);
					  break;
					case 1  :
						if(!MatchState.hasSavedState()) {
							buildScreen(15);
						}
						else {
							buildScreen(14);
						}
						break;
					case 2  :
						buildScreen(9);
						break;
					case 3  :
						buildScreen(4);
						break;
					case 4  :
						buildScreen(5);
						break;
					case 5  :
					case 99 :
						buildScreen(17);
						break;
					default:
					break;
				}
				savedState = 2;
				break;
			
			case 3:
				switch(action)
				{
					case 0: 
					  buildScreen(1);
					  break;
					case 1  :
						buildScreen(8);
						break;
					case 2  :
						buildScreen(10);
						break;
					case 3  :
						buildScreen(4);
						break;
					case 4  :
					case 99 :
						buildScreen(18);
						break;
					default:
					break;
				}
				savedState = 3;
				break;
			
	 		case 4:
	 		case 5: 
	 		case 9:
	 		case 10: 
	 		case 13:
				repeatState();
				break;
			
			case 6:				
				selection.selected=true; selection.start=action;
				buildScreen(7);
				break;
			case 7:
				// Indexes at or above start are shifted up by one, so end can never equal start;
				// with start 2, action 2 becomes 3 and action 1 stays 1.
				if(action >= selection.start){action++;}
				selection.end=action;
				buildScreen(8);
				break;
				
			case 8: {
					Analytics.getInstance().setSlot(4, action);
					// When the step came from the state 3 branch, it rebuilds state 3 instead of
					// resuming mainMenu.
					if(savedState == 3) {
						buildScreen(3);
						break;
					}
					SoundPlayer.getInstance().release();
					buildScreen(1);
					mainMenu.applyFrame(selection);
				}
				break;
				
	 		case 11:
	 			selection.start = action;
	 			teamSelect = MatchState.createGameAt(this, selection.start);
	 			buildScreen(12);
	 			break;
				
			case 12:
				// Actions 0 and 1 leave the game, and 0 also calls MatchState.finish; any other
				// action fills the selection from the current game.
				if((action != 0 ) && (action != 1 )) {
					selection.selected = MatchState.isKnockoutStage();
					selection.start = teamSelect.getCurrent();
					selection.end = teamSelect.getTargetFor(selection.start);
					buildScreen(8);					
				}else{
					if( action == 0 ){
						MatchState.finish();
					}
					buildScreen(2);
					teamSelect = null;
				}
				break;
				
			case 14:
					if(action==1){
						MatchState.finish();
						buildScreen(15);					  
						break;
					}
					teamSelect = MatchState.createGame(this);					  
					instance.selection.start = instance.teamSelect.getCurrent();						
					buildScreen(12);
				break;
				
			case 15: {
				buildScreen(11); 
				break;
			}
			
			case 16: {
				System.gc();
				buildScreen(2); 
				break;
			}
			
			case 17: {
				midlet.notifyDestroyed();
				break;
			}
			
			case 18: {
				mainMenu.engine.stop();
				teamSelect = null;
				buildScreen(2);
				break;
			}
			
			default:
				break;
		}
		
		// currentScreen is null here whenever buildScreen returned null, as it does for states 6,
		// 11 and 15.
		display.setCurrent(currentScreen);
		
		// Defaults the back target to 2 when no branch set it.
		if(savedState == 0) {
			savedState = 2;
		}
		
		busy = false;
	}
	
	/**
	 * Rebuilds the saved screen
	 */
	private void repeatState()
	{
		// Rebuilds the saved state only; it neither runs navigate's switch nor touches busy.
		navigate(savedState);
	}
	
	/**
	 * Stores the display and MIDlet and shows the first screen
	 */
	public ScreenManager(Display p_display, MIDlet p_midlet)
	{
		display = p_display;
		midlet = p_midlet;
		instance = this;
		// State 0 with action 0 builds state 16, which pauses and shows mainMenu; mainMenu already
		// exists from its field initialiser.
		navigate(0, 0);
	}
	
	private KeyEventCanvas buildScreen(int state)
	{
		currentScreen = null;
		LocalizedStrings strings = LocalizedStrings.getInstance();
		GameData.getInstance();
		Analytics.getInstance();
		
		// Recorded before the switch, so commandAction routes the next command from this state
		// even when no screen is built.
		currentState = state;
		
		String backString = null;
		String menuString = null;
		boolean addMenu = false;
		
		switch (state)
		{
			case 1:
				if(mainMenu == null) mainMenu = new GameScreen(this);
				mainMenu.resume();
				screenLoading = false;
				return currentScreen = mainMenu;
				
			case 2:
				if(menuCanvas == null) menuCanvas = new MainCanvas(this.midlet);
				ImageCache.clearCache();
				menuCanvas.setState(0);
				screenLoading = true;
				return currentScreen = this.menuCanvas;
				
			case 3:
				ImageCache.clearCache();
				// release the shared resources before loading
				LoadingScreen.loadingView.ballSprite = null;
				LoadingScreen.loadingView.marks1 = null;
				LoadingScreen.loadingView.marks2 = null;
				LoadingScreen.loadingView.seSprite = null;
				LoadingScreen.loadingView.formSprites[0] = null;
				LoadingScreen.loadingView.formSprites[1] = null;
				// Collecting after the cache is emptied and the references above are cleared lets
				// that memory be reclaimed before the menu canvas is reused.
				System.gc();
				if(menuCanvas == null) menuCanvas = new MainCanvas(this.midlet);
				menuCanvas.setState(13);
				screenLoading = true;
				return currentScreen = this.menuCanvas;
				
			case 4:
			case 5:
				if(menuCanvas == null) menuCanvas = new MainCanvas(this.midlet);
				menuCanvas.setState(14);
				screenLoading = true;
				return currentScreen = this.menuCanvas;
				
			case 6:
			case 11:
		 		screenLoading = true;
	 			return null;
	 			
			case 7:
				screenLoading = true;
				break;
				
			case 8:
				screenLoading = true;
				addMenu = true;
				break;
				
			case 9:
			case 10:
				screenLoading = true;
				addMenu = true;
				break;
				
			case 12:
				if(menuCanvas == null) menuCanvas = new MainCanvas(this.midlet);
				menuCanvas.setState(6);
				screenLoading = true;
				return currentScreen = this.menuCanvas;
				
			case 15:
		 		screenLoading = true;
	 			return null;
	 			
			case 16:
				mainMenu.pause();
				if(mainMenu == null) mainMenu = new GameScreen(this);
				screenLoading = false;
				return currentScreen = mainMenu;
			 
	 		case 17:
	 		case 18:
	 		{
		 		screenLoading = true;
		 		if(state == 18) {
		 			strings.getString(27);
		 		} else if(state == 17) {
		 			strings.getString(26);
		 		}
		 		backString = strings.getString(53);
		 		addMenu = true;
		 		menuString = strings.getString(52);
	 			break;
	 		}
	 		
			case 19:
				if(menuCanvas == null) menuCanvas = new MainCanvas(this.midlet);
				ImageCache.clearCache();
				// The tournament is advanced, checked for elimination and saved before the loading
				// screen in state 7 is returned.
				SoundPlayer.getInstance().playMusic();
				menuCanvas.setState(7);
				teamSelect.advanceStage();
				teamSelect.endIfEliminated();
				instance.teamSelect.saveProgress();
				screenLoading = true;
				return currentScreen = this.menuCanvas;
				
			default:
				break;
		}
		
		if(backString == null) {
			backString = strings.getString(50);
		}
		
		// States 7 to 10, 17 and 18 build no screen either, so no commands can be added.
		if(currentScreen == null) {
			return null;
		}
		
		//adds the back command to the screen
 		Command back = new Command(backString, Command.BACK, 99);
 		currentScreen.addCommand(back);
 		
 		if(addMenu)
	 	{
	 		if(menuString == null) {
	 			menuString = strings.getString(49);
	 		}
	 		// Priority 13 becomes the action that navigate receives when this command is chosen.
	 		Command menu = new Command(menuString, Command.SCREEN, 13);
	 		currentScreen.addCommand(menu);
	 	}
	 	
 		//set this class as the listener for the commands
 		currentScreen.setCommandListener(this);
		return currentScreen;
	}
	
	private void navigate(int state)
	{
		// Only builds the screen; the caller must call display.setCurrent itself, as navigate does
		// after repeatState.
		buildScreen(state);
	}
}
