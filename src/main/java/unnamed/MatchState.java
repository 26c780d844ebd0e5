/*
 * Simulates a 32-team tournament: three group match days (states 1 to 3) over eight groups of
 * four, then knockout rounds (states 4 to 7), with states 8 and 9 ending the run. createGameAt
 * builds the teams from GameData and createGame restores them from the first Analytics array;
 * saveProgress writes them back. playRound fills in results and sets phase to 1, then advanceStage
 * moves on, builds the next pairings and resets phase to 0. getOrder ranks a group's slots for the
 * draw into the knockouts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MatchState extends KeyEventCanvas implements TextMetrics {

	private static final class GameState {
		static final int STATE_STAGE_1 = 1;
		static final int STATE_STAGE_2 = 2;
		static final int STATE_STAGE_3 = 3;
		static final int STATE_STAGE_4 = 4;
		static final int STATE_STAGE_5 = 5;
		static final int STATE_STAGE_6 = 6;
		static final int STATE_STAGE_7 = 7;
		static final int STATE_VICTORY = 8;
		static final int STATE_GAMEOVER = 9;
	}

	/**
	 * Index of the team the player follows; setMove copies its results into moveA, moveB and
	 * opponent.
	 */
	private int cursor = 0;
  private int cursorDir = 0;
  private static MatchState matchInstance;

  private CommandListener listener;

  /**
   * The group shown, 0 to 7; LEFT and RIGHT step it and reset returns it to the followed team's
   * group.
   */
  public int dir = 0;

  private static int moveA = 0;
  private static int moveB = 0;

  private boolean pendingMove = false;

  /**
   * One int per team: bits 0-2 hold the group, bits 3-4 the slot, and bits from 5 up the three
   * group results, 8 bits each, packed by packCodes.
   */
  private int[] codes;
  /**
   * Knockout pairs: pair p is targetA[p] against targetB[p], with countA and countB holding each
   * side's goals plus one, 0 while unplayed.
   */
  private int[] targetB;
  private static int opponent;
  private int[] countB;
  private int[] targetA;
  private int[] countA;
  /**
   * Indexed [group][slot]: entry 0 is the team index, entry s + 1 holds goals scored against slot
   * s plus one, so 0 means not played.
   */
  public int[][][] graph;
  private int phase = 0;
  /**
   * Stays -1; endIfEliminated acts only when cursor differs from it.
   */
  private static int noState;

  public static int currentState;
  public static int previousState;

  static {
    ImageCache.loadImage("/cup.png");
    currentState = 0;
    previousState = 0;
    noState = -1;
  }

  public static MatchState createGame(CommandListener listener)
  {
    MatchState match = new MatchState(listener);
    match.restoreProgress(Analytics.getInstance().getBlob(0));
    return match;
  }

  public static MatchState createGameAt(CommandListener listener, int cursor) {
    // Slot 5 marks a run in progress; hasSavedState reads it and finish clears it.
    Analytics.getInstance().setSlot(5, 1);
    matchInstance = new MatchState(listener);
    matchInstance.cursor = cursor;
    currentState = GameState.STATE_STAGE_1;
    matchInstance.phase = 0;
    matchInstance.codes = new int[32];
    GameData gameData = GameData.getInstance();
    for(int i = 0; i < 32; i++) {
      int code = gameData.getOrder(i);
      // GameData keeps the group in bits 2-4 and the slot in bits 0-1; they swap here, e.g. 13
      // (binary 01101) becomes group 3, slot 1, stored as 8 + 3 = 11.
      int color = 0x7 & (code >> 2);
      int pattern = (code & 0x3) << 3;
      matchInstance.codes[i] = pattern + color;
    }
    // The upper bits are still zero, so every group match starts unplayed.
    matchInstance.unpackCodes();
    matchInstance.saveProgress();
    return matchInstance;
  }

  public static int getScoreA() {
    return MatchState.moveA;
  }

  public static int getScoreB() {
    return MatchState.moveB;
  }

  public static int getOpponent() {
    return MatchState.opponent;
  }

	public static void finish() {
    Analytics.getInstance().setSlot(5, 0);
    Analytics.getInstance().save();
  }

  public static boolean hasSavedState() {
    return (Analytics.getInstance().getSlot(5) != 0);
  }

	private MatchState(CommandListener listener) {
    super.deferKeys = true;
    this.listener = listener;
  }

	protected final void sizeChanged(int x, int y) {}

  protected final boolean handleKey(int keyCode)
  {
    return false;
  }

  protected final boolean drawContent(Graphics graphicsContext)
  {
    return false;
  }

  public final void paint(Graphics graphicsContext) {
    graphicsContext.setFont(Font.getFont(0, 1, 8));
    boolean showRightLabel = true;
    if((currentState == GameState.STATE_VICTORY) || (currentState == GameState.STATE_GAMEOVER) || (currentState == 10))
    {
      showRightLabel = false;
    }
    LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
    String rightLabel = showRightLabel ? localizedStrings.getString(55) : "";
    String leftLabel = localizedStrings.getString(51);
    graphicsContext.setColor(0);
    graphicsContext.setFont(Font.getFont(0, 0, 8));
    graphicsContext.setColor(0);
    if (rightLabel != null) {
      // Anchor 8 | 0x40 is RIGHT | BOTTOM and 4 | 0x40 is LEFT | BOTTOM, placing the labels in the
      // bottom corners.
      graphicsContext.drawString(rightLabel, getWidth() - 6, getHeight() - 4, 8 | 0x40);
    }
    graphicsContext.setColor(0);
    if (leftLabel != null) {
      graphicsContext.drawString(leftLabel, 6, getHeight() - 4, 4 | 0x40);
    }
  }

  public final void handleKey(int keyCode, int eventType) {
    if (eventType != 0)
      return;
    if (keyCode == -22) {
      // The listener tells the cases apart by command priority: 0 when the run is over, 1 after
      // saving, 2 for the other key before results exist.
      if (isFinished())
      {
        this.listener.commandAction(new Command("", 1, 0), null);
        return;
      }
      saveProgress();
      this.listener.commandAction(new Command("", 1, 1), null);
      return;
    }
    if (isFinished()) {
      return;
    }
    if (keyCode == -21) {
      if (this.phase == 0) {
        this.listener.commandAction(new Command("", 1, 2), null);
      }
      if (this.phase == 1) {
        // in the group stages the first press only arms the advance
        if (isGroupStage() && !pendingMove) {
            pendingMove = true;
            return;
        }

        // After moving on, endIfEliminated checks that the followed team still has a match, then
        // the new state is saved.
        advanceStage();
        endIfEliminated();
        saveProgress();
      }
      return;
    }
    int action = 0;
    try {
      action = getGameAction(keyCode);
    } catch (Exception localException) {
    }
    if (action == LEFT)
    {
      // + binds tighter than &, so this is (dir + 7) & 7, one group back with wrap: 0 becomes 7.
      dir = (dir + 7 & 0x7);
      return;
    }
    if (action == RIGHT)
    {
      dir = (dir + 1 & 0x7);
      return;
    }
    // The star key plays the current round only before results exist.
    if ((keyCode == KEY_STAR) && (phase == 0)) {
      playRound();
      saveProgress();
    }
  }

  public final int getCurrent() {
    return this.cursor;
  }

  public final void reset() {
    dir = cursorDir;
  }

  public static boolean isPhaseValid() {
    // Tells playRound whether a level score may stand.
    if(isGroupStage()) {
      return true;
    }
    if(isKnockoutStage()) {
      return false;
    }
    // Outside stages 1 to 7 this throws, so playRound must not run after victory or game over.
    throw new IllegalStateException();
  }

  public static boolean isFinished() {
    if(currentState == GameState.STATE_VICTORY) {
      return true;
    }
    if(currentState == GameState.STATE_GAMEOVER) {
      return true;
    }
    return false;
  }

  public static boolean isGroupStage() {
	if(currentState == GameState.STATE_STAGE_1) {
	  return true;
	}
	if(currentState == GameState.STATE_STAGE_2) {
	  return true;
	}
	if(currentState == GameState.STATE_STAGE_3) {
	  return true;
	}
	return false;
  }

  public static boolean isKnockoutStage() {
    if(currentState == GameState.STATE_STAGE_4) {
      return true;
    }
    if(currentState == GameState.STATE_STAGE_5) {
      return true;
    }
    if(currentState == GameState.STATE_STAGE_6) {
      return true;
    }
    if(currentState == GameState.STATE_STAGE_7) {
      return true;
    }
    return false;
  }

  /**
   * Returns the team index that team i meets in the current state, or -1 when it has none.
   */
  public final int getTargetFor(int i) {
    if(isGroupStage()) {
      int code = codes[i];
      int colorIndex = code & 0x7;
      int slot = 0x3 & (code >> 3);
      int opponentSlot = 0;
      // the opponent's slot within the same group depends on the stage
      switch(currentState) {
      	// Stage 1 pairs slots 0-1 and 2-3, stage 2 pairs 0-2 and 1-3, stage 3 pairs 0-3 and 1-2,
      	// so each slot meets every other once; e.g. in stage 2 slot 1 gets 4 - 1 = 3.
      	case GameState.STATE_STAGE_1:
          if(slot != 0 && slot != 1) {
            opponentSlot = 5 - slot;
            break;
          }
          opponentSlot = 1 - slot;
          break;
      	case GameState.STATE_STAGE_2:
          if(slot != 0 && slot != 2) {
            opponentSlot = 4 - slot;
            break;
          }
          opponentSlot = 2 - slot;
          break;
      	case GameState.STATE_STAGE_3:
          opponentSlot = 3 - slot;
          break;
        default:
          break;
      }
      return this.graph[colorIndex][opponentSlot][0];
    }
    if(isKnockoutStage()) {
      // A team missing from every pair is out and gets -1.
      for(int pair = targetA.length - 1; pair >= 0; pair--) {
        if(targetA[pair] == i) {
          return targetB[pair];
        }
        if(targetB[pair] == i) {
          return targetA[pair];
        }
      }
    }
    return -1;
  }

  public final void applyMove(int nodeIndex, int delta0, int delta1) {

    // setMove stores the given result first; playRound then finds that match filled and simulates
    // only the rest.
    setMove(nodeIndex, delta0, delta1);
    playRound();
  }
   
  public final void endIfEliminated() {
    // previousState keeps the state that was left when the followed team has no match.
    if((MatchState.noState != cursor) && (getTargetFor(cursor) == -1)) {
      previousState = currentState;
      currentState = GameState.STATE_GAMEOVER;
    }
  }

  private void playRound() {
    int[] adjustments = new int[] {-3, -2, -2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4};
    Random random = new Random();
    // Team 31 needs no turn: each match has a second team below 31, and setMove writes both sides.
    for(int nodeIndex = 0; nodeIndex < 31; nodeIndex++) {
      int targetIndex;
      if((targetIndex = getTargetFor(nodeIndex)) != -1) {
        int valueA = GameData.getInstance().getValue(nodeIndex);
        int valueB = GameData.getInstance().getValue(targetIndex);
        // The strength gap becomes the stronger side's base goals, squeezed above 3: a gap of 10
        // gives 3 + 9 / 3 = 6, a gap of 4 gives 4.
        int delta = Math.abs(valueA - valueB);
        if(delta > 3) {
          delta = 3 + (delta - 1) / 3;
        }
        int deltaA;
        int deltaB;
        if(valueA > valueB) {
          deltaA = delta;
          deltaB = 0;
        } else {
          deltaA = 0;
          deltaB = delta;
        }
        int scoreA;
        int scoreB;
        // draws are only allowed in the group stages
        do {
          // nextInt() & 0x1F picks one of the 32 adjustments, moving base goals by -3 to +4 with
          // half the entries 0, and scores below 0 become 0.
          scoreA = Math.max(0, deltaA + adjustments[random.nextInt() & 0x1F]);
          scoreB = Math.max(0, deltaB + adjustments[random.nextInt() & 0x1F]);
        } while(!isPhaseValid() && scoreA == scoreB);
        // The partner's own turn later finds this match filled and changes nothing.
        setMove(nodeIndex, scoreA, scoreB);
      }
    }
    phase = 1;
  }

  public final void advanceStage() {
    // Preconditions: results exist and the run is not over; otherwise this throws.
    if(phase != 1) {
      throw new IllegalStateException();
    }
    if(currentState == GameState.STATE_VICTORY) {
      throw new IllegalStateException();
    }
    if(currentState == GameState.STATE_GAMEOVER) {
      throw new IllegalStateException();
    }
    phase = 0;
    pendingMove = false;
	switch(++currentState) {
		case GameState.STATE_STAGE_4:
			targetA = new int[8];
			targetB = new int[8];
			countA = new int[8];
			countB = new int[8];
			// Each call ranks two groups with getOrder and crosses them, each winner meeting the
			// other group's runner-up.
			linkPair(0, 1);
			linkPair(2, 3);
			linkPair(4, 5);
			linkPair(6, 7);
			return;
		case GameState.STATE_STAGE_5:
		{
			int[] targetAArray = new int[4];
			int[] targetBArray = new int[4];
			// Each new pair joins the winners of two adjacent old pairs: pickTarget(0) meets
			// pickTarget(1), and so on.
			targetAArray[0] = pickTarget(0);
			targetBArray[0] = pickTarget(1);
			targetAArray[1] = pickTarget(2);
			targetBArray[1] = pickTarget(3);
			targetAArray[2] = pickTarget(4);
			targetBArray[2] = pickTarget(5);
			targetAArray[3] = pickTarget(6);
			targetBArray[3] = pickTarget(7);
			targetA = targetAArray;
			targetB = targetBArray;
			countA = new int[4];
			countA = new int[4];
			return;
		}
		case GameState.STATE_STAGE_6:
		{
			int[] targetAArray = new int[2];
			int[] targetBArray = new int[2];
			targetAArray[0] = pickTarget(0);
			targetBArray[0] = pickTarget(1);
			targetAArray[1] = pickTarget(2);
			targetBArray[1] = pickTarget(3);
			targetA = targetAArray;
			targetB = targetBArray;
			countA = new int[2];
			countA = new int[2];
			return;
		}
		case GameState.STATE_STAGE_7:
		{
			int[] targetAArray = new int[1];
			int[] targetBArray = new int[1];
			targetAArray[0] = pickTarget(0);
			targetBArray[0] = pickTarget(1);
			targetA = targetAArray;
			targetB = targetBArray;
			countA = new int[1];
			countA = new int[1];
			break;
		}
		default:
			break;
	}
  }

	private int pickTarget(int i) {
	  // Counts hold goals plus one and knockout scores are never level, so the higher count marks
	  // the winner.
	  if(countA[i] > countB[i]) {
		return targetA[i];
	  }
	  return targetB[i];
	}

	private void linkPair(int i, int other) {
	  // For groups 0 and 1 this gives pair 0 as group 0's winner against group 1's runner-up, and
	  // pair 1 as group 1's winner against group 0's runner-up.
	  int[] firstOrder = getOrder(i);
	  int[] secondOrder = getOrder(other);
	  targetA[i] = graph[i][firstOrder[0]][0];
	  targetB[i] = graph[other][secondOrder[1]][0];
	  targetA[other] = graph[other][secondOrder[0]][0];
	  targetB[other] = graph[i][firstOrder[1]][0];
	}

private void setMove(int nodeID, int delta0, int delta1) {
	if(isGroupStage()) {
		int c = codes[nodeID];
		int slot = (c >> 3) & 3;
		int targetCode = codes[getTargetFor(nodeID)];
		int targetSlot = (targetCode >> 3) & 3;
		int colorIndex = c & 7;
		// The cell is written only while 0, so the first team of a match to be handled sets both
		// sides.
		if(graph[colorIndex][slot][targetSlot + 1] == 0) {
			// Goals are stored plus one: 2-1 keeps 3 in this team's row and 2 in the opponent's.
			graph[colorIndex][slot][targetSlot + 1] = delta0 + 1;
			graph[colorIndex][targetSlot][slot + 1] = delta1 + 1;
			if(nodeID == cursor) {
			  MatchState.moveA = delta0;
			  MatchState.moveB = delta1;
			  MatchState.opponent = graph[colorIndex][targetSlot][0];
			}
		}
		return;
	}
	if(isKnockoutStage()) {
		for(int i = targetA.length - 1; i >= 0; i--) {
			if(countA[i] != 0)
			continue;
			if(targetA[i] == nodeID) {
				if(nodeID == cursor) {
				  MatchState.moveA = delta0;
				  MatchState.moveB = delta1;
				  MatchState.opponent = targetB[i];
				}
				countA[i] = delta0 + 1;
				countB[i] = delta1 + 1;
			}
			if(targetB[i] == nodeID) {
				if(nodeID == cursor) {
				  MatchState.moveA = delta0;
				  MatchState.moveB = delta1;
				  MatchState.opponent = targetA[i];
				}
				// Swapped so countA always holds targetA's goals, whichever side made the call.
				countB[i] = delta0 + 1;
				countA[i] = delta1 + 1;
			}
		}
	}
}
  
  public final void saveProgress()
  {
    // Serializes first, then saves the whole Analytics store, slots included.
    Analytics.getInstance().setBlob(0, serialize());
    Analytics.getInstance().save();
  }

  private void restoreProgress(byte[] data)
  {
    // Layout matches serialize: state, phase and cursor, then either the codes or four ints per
    // knockout pair.
    DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(data));
    try {
    // An empty array, as Analytics holds before any save, fails on this first read and the catch
    // leaves every field as it was.
    currentState = localDataInputStream.readInt();
    this.phase = localDataInputStream.readInt();
    this.cursor = localDataInputStream.readInt();
    int pos;
    if(isGroupStage()) {
      pos = localDataInputStream.readInt();
  
      this.codes = new int[pos];
      
      for(int j = 0; j < pos; j++) {
        this.codes[j] = localDataInputStream.readInt();
      }

      unpackCodes();
    } else {
	  if(isKnockoutStage()) {
		pos = localDataInputStream.readInt();

		 targetA = new int[pos];
		 targetB = new int[pos];
		countA = new int[pos];
		countB = new int[pos];
		for(int i = 0; i < pos; i++) {
	  targetA[i] = localDataInputStream.readInt();
	  targetB[i] = localDataInputStream.readInt();
	  countA[i] = localDataInputStream.readInt();
	  countB[i] = localDataInputStream.readInt();
		}
      }
    }
    } catch(Exception localException) {
    }
  }

  private byte[] serialize() {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try {
    localDataOutputStream.writeInt(currentState);
    localDataOutputStream.writeInt(this.phase);
    localDataOutputStream.writeInt(this.cursor);
    // In states 8 and 9 only the three header ints are written.
    if (isGroupStage()) {
      // Folds the current results into the codes so they survive the save.
      packCodes();

      localDataOutputStream.writeInt(this.codes.length);
      for (int i = 0; i < this.codes.length; i++) {
        localDataOutputStream.writeInt(this.codes[i]);
      }
    } else if (isKnockoutStage()) {

      localDataOutputStream.writeInt(this.targetA.length);
      for(int targetAIndex = 0; targetAIndex < this.targetA.length; targetAIndex++) {
        localDataOutputStream.writeInt(this.targetA[targetAIndex]);
        localDataOutputStream.writeInt(this.targetB[targetAIndex]);
        localDataOutputStream.writeInt(this.countA[targetAIndex]);
        localDataOutputStream.writeInt(this.countB[targetAIndex]);
      }
    }
    } catch(Exception localException) {
    }
    return localByteArrayOutputStream.toByteArray();
  }
  
  // builds the result table from the bytes packed into the upper bits of each code
  private void unpackCodes() {
    this.cursorDir = (this.codes[this.cursor] & 0x7);
    this.dir = this.cursorDir;
    this.graph = new int[8][4][5];
    for(int i = 0; i < 32; i++ ){
      int code = this.codes[i];
	  int slotIndex = (code >> 3) & 3;
	  this.graph[code & 7][slotIndex][0] = i;
      for(int u = 0; u < 3; u++) {
		// Column u + 1 skips the team's own slot: for slot 1, u = 0, 1, 2 go to columns 1, 3, 4;
		// the shift is code >> (5 + u * 8).
		this.graph[code & 7][(code >> 3) & 3][u + 1 + (u >= slotIndex ? 1 : 0)] = (code >> 5 + u * 8) & 255;
      } 
    }
  }

  private void packCodes() {
    for(int i = 0; i < 32; i++ ) {
      int code = this.codes[i];
	  int slotIndex = (code >> 3) & 3;
      for(int u = 0; u < 3; u++) {
        int value = this.graph[code & 7][(code >> 3) & 3][u + 1 + (u >= slotIndex ? 1 : 0)];
        // Same column mapping as unpackCodes; each value gets 8 bits, so stored goals plus one
        // must stay below 256.
        this.codes[i] |= value << 5 + u * 8;
      }
    }
  }

	public final int[] getOrder(int colorIndex) {
      int[] orderArray = new int[4];
      for (int val = 0; val < orderArray.length; val++) {
        orderArray[val] = val;
      }
      permute(colorIndex, orderArray, 0);
      return orderArray;
  }

  // sorts the entries by score, breaking ties recursively with the next criterion
  private void permute(int colorIndex, int[] array, int k) {
    int rounds = array.length;
	int[] identity = {0, 1, 2, 3};
	int[] indices;

    int strategy = 0;

    int[] team = new int[rounds];
    // Depth k picks the criterion: 0 points, 1 points among the tied entries, 2 goal difference
    // among them, 3 goals among them, 4 goal difference and 5 goals over all four slots, then a
    // fixed random order.
    switch(k) {
      case 5:
        strategy = 1;
        indices = identity;
        break;
      case 2:
        strategy = 2;
        indices = array;
        break;
      case 3:
        strategy = 1;
        indices = array;
        break;
      case 0:
        strategy = 0;
        indices = identity;
        break;
      case 1:
        strategy = 0;
        indices = array;
        break;
      case 4:
        strategy = 2;
        indices = identity;
        break;
      default:
        strategy = 3;
        indices = array;
        break;
    }
    int[] rawScores = scoreOrder(strategy, colorIndex, indices);
    // Scores from the whole group are picked out for just the entries being sorted.
    if(indices != array)
      for(int i = 0; i < rounds; i++)
        team[i] = rawScores[array[i]];
    else
      team = rawScores;
    int[] scores = team;
    int[] orderCopy = array;
    /* bubble sort */
    for(int i = 0; i < scores.length; i++)
      for(int j = i + 1; j < scores.length; j++)
        if(scores[i] < scores[j]) {
          int temp = scores[i];
          scores[i] = scores[j];
          scores[j] = temp;
          temp = orderCopy[i];
          orderCopy[i] = orderCopy[j];
          orderCopy[j] = temp;
        }
    int[][] buckets = new int[4][4];
    int[] bucketSizes = new int[4];

    int i = 0;
    int currentScore = scores[0];
    // Equal scores after sorting form consecutive buckets; scores 6, 4, 4, 1 give buckets {a}, {b,
    // c}, {d}.
    for(int j = 0; j < rounds; j++) {
      if(currentScore != scores[j]) {
        currentScore = scores[j];
        i++;
      }
      buckets[i][bucketSizes[i]] = array[j];
      bucketSizes[i]++;
    }
   int pos = 0;
   for(int m = 0; m <= i; m++) {
     int size = 0;
     if((size = bucketSizes[m]) == 1)
      array[pos++] = buckets[m][0];
     else if(size > 1) {
      int[] bucket = new int[size];
      int fsize = 0;
      while(fsize < size) {
            bucket[fsize] = buckets[m][fsize];
            fsize++;
          }
        // Only ties go deeper; the random level gives distinct values, so recursion ends there.
        permute(colorIndex, bucket, k + 1);
        fsize = 0;
        while(fsize < size) {
           array[pos++] = bucket[fsize];
           fsize++;
        }
      }
    }
  }
  
  public final int[] scoreOrder(int strategy, int colorIndex, int indices[]) {
    int count = indices.length;
    int[] scores = new int[count];
    if(strategy == 3) {
		boolean allUnique = true;
		int v = 0;
		int index = 0;
		// The fixed seed gives the same order on every call.
		Random seedGen= new Random(123L);
		do
		{
			v = seedGen.nextInt();
			allUnique = true;
			for(int i = 0; i < index; i++)
			{
				if(scores[i] != v)
					continue;
				allUnique = false;
				break;
			}

			if(allUnique)
				scores[index++] = v;
		} while(index < count);
		return scores;
    }
    for(int i = 0; i < count; i++) {
      for(int j = i + 1; j < count; j++) {
        // Minus one turns stored values back into goals; -1 marks an unplayed match, which is
        // skipped.
        int goalsI = graph[colorIndex][indices[i]][indices[j] + 1] - 1;
        int goalsJ = graph[colorIndex][indices[j]][indices[i] + 1] - 1;
            if(goalsI >= 0) {
          switch(strategy) {
            case 1:
              scores[i] += goalsI;
              scores[j] += goalsJ;
              break;
            case 2:
              scores[i] += goalsI - goalsJ;
              scores[j] += goalsJ - goalsI;
              break;
            case 0:
              if(goalsI > goalsJ) {
                // Three points for a win, one each for a draw.
                scores[i] += 3;
                break;
              }
              if(goalsI < goalsJ) {
                scores[j] += 3;
              } else {
                scores[i]++;
                scores[j]++;
              }
              break;
            default:
              throw new IllegalStateException();
          }
         
        }
      }
    }
    return scores;
  }
}
