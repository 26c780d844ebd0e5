/*
 * Timer task that calls update on each Tickable overlay of one canvas, then repaints another
 * canvas and waits for that paint through serviceRepaints, swallowing any exception.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
   private final BaseCanvas game;
   private BaseCanvas canvas = null;

   public RepaintTask(BaseCanvas game, BaseCanvas canvas) {
      this.game = game;
      this.canvas = canvas;
   }

   public final void run() {
      try {
	 int index;
	 for(index = 0; index < BaseCanvas.getOverlays(this.game).size(); ++index) {
	    ((Tickable)BaseCanvas.getOverlays(this.game).elementAt(index)).update();
	 }
	 this.canvas.repaint();
	 this.canvas.serviceRepaints();
      } catch (Exception ex) {
	 ;
      }
   }
}
