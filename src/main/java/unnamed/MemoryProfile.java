/*
 * Picks one of five memory profiles from the VM's total heap the first time the singleton is
 * requested, then sets public static feature flags from that profile for other code to read. The
 * flags stay false until getInstance has run once, and they are not recomputed later, because
 * heapSize is read only once, when the class is initialised. evictImages does not depend on the
 * profile: it maps a screen-group number to a fixed set of image paths and passes each path to
 * ImageCache.evictImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Selects feature flags according to the available heap size
 * and passes the image paths of a screen group to the image cache.
 */
public final class MemoryProfile extends ImageCache implements TextMetrics{
	
	/** private constructor for singleton class */
	private MemoryProfile(){}
	
	/** reference to singleton */
	private static MemoryProfile instance;
	
	public Image logoImage;
	
	/**
	 * Uses totalMemory, the heap the VM currently holds rather than free memory, and samples it
	 * once at class load.
	 */
	private static long heapSize = Runtime.getRuntime().totalMemory();  

  	/**
  	 * Profile number from 1 to 5, used only to choose the flag set below.
  	 */
  	static private byte mProfile;
  	public static boolean fullSupport;
  	public static boolean reducedEffects;
  	public static boolean musicEnabled;
  	public static boolean soundEnabled;
  	public static boolean animationsEnabled;
  	public static boolean largeImages;
  	public static boolean highQualityImages;
  	public static boolean extendedMenus;
  	public static boolean backgroundMusic;
  	public static boolean animatedScenes;
  	public static boolean lowMemoryMode;
  	public static boolean fastRendering;
	
	public static MemoryProfile getInstance() {
		if(instance == null) {
			instance = new MemoryProfile();
			
		 	// Thresholds in bytes: up to 1 MiB gives 1, up to 1.5 MiB gives 2, up to 2 MiB gives
		 	// 3, up to 3 MiB gives 4, and anything larger gives 5. For example, a heap of
		 	// 2,500,000 bytes is above 2,097,152 and not above 3,145,728, so it gets profile 4.
		 	if(heapSize <= (1024 * 1024)) {
			 	mProfile=1;				 	
		 	}
		 	else if(heapSize <= ((1024 * 1024) + (512 * 1024))) {
		 		mProfile=2;
		 	}
		 	else if(heapSize <= (2 * 1024 * 1024)) {
		 		mProfile=3;
		 	}
		 	else if(heapSize <= (3 * 1024 * 1024)) {
		 		mProfile=4;
		 	}
		 	else {
		 		mProfile=5;
		 	}
		 	
		 	// Each branch assigns every flag, so the result depends only on the profile; profiles
		 	// 4 and 5 assign identical values.
		 	if (mProfile == 1) {
		 		fullSupport = true;
		  		reducedEffects= false;
		  		musicEnabled= true;
		  		soundEnabled = true;
		  		animationsEnabled = true;
		  		largeImages = false;
		  		highQualityImages = false;
		  		extendedMenus = false;
		  		backgroundMusic= false;
		  		animatedScenes= false;
		  		lowMemoryMode= false;
		  		fastRendering= false;
		 	}
		 	else if (mProfile == 2) {
		 		fullSupport = true;
		  		reducedEffects= false;
		  		musicEnabled= true;
		  		soundEnabled = true;
		  		animationsEnabled = true;
		  		largeImages = true;
		  		highQualityImages = false;
		  		extendedMenus = false;
		  		backgroundMusic= false;
		  		animatedScenes= false;
		  		lowMemoryMode= false;
		  		fastRendering = false;
		 	}
		 	else if (mProfile == 3) {
		 		fullSupport = true;
		  		reducedEffects= false;
		  		musicEnabled= true;
		  		soundEnabled = true;
		  		animationsEnabled = true;
		  		largeImages = true;
		  		highQualityImages = true;
		  		extendedMenus = false;
		  		backgroundMusic= false;
		  		animatedScenes= false;
		  		lowMemoryMode= true;
		  		fastRendering= false;
		 	}
		 	else if (mProfile == 4) {
		 		fullSupport = true;
		  		reducedEffects= true;
		  		musicEnabled= true;
		  		soundEnabled = true;
		  		animationsEnabled = true;
		  		largeImages = true;
		  		highQualityImages = true;
		  		extendedMenus = true;
		  		backgroundMusic= true;
		  		animatedScenes= true;
		  		lowMemoryMode= false;
		  		fastRendering= true;
		 	}
		 	else if (mProfile == 5) {
		 		fullSupport = true;
		  		reducedEffects= true;
		  		musicEnabled= true;
		  		soundEnabled = true;
		  		animationsEnabled = true;
		  		largeImages = true;
		  		highQualityImages = true;
		  		extendedMenus = true;
		  		backgroundMusic= true;
		  		animatedScenes= true;
		  		lowMemoryMode= false;
		  		fastRendering= true;
		 	}
		}
		
		return instance;
	}
	
	
	/**
	 * Evicts the images used by the given screen group from the image cache
	 * @param level
	 */
	public static void evictImages(int level) {
		// Levels 1, 2 and 5 share one path set; a level not listed evicts nothing.
		switch(level) {
			// flags
			case 1 :
			case 2 :
			case 5 : {
				int i;
				// The i+1 makes the paths run from /flag1.png to /flag32.png.
				for(i=0;i<32;i++) {
					ImageCache.evictImage("/flag"+(i+1)+".png");
				}
				
				ImageCache.evictImage("/leftarrow.png");
				ImageCache.evictImage("/rightarrow.png");				
			}
			return;
			
			// positions
			case 3 : {
				int i;
				// Position images are numbered from zero, /pos_0.png to /pos_6.png.
				for(i=0;i<7;i++) {
					ImageCache.evictImage("/pos_"+i+".png");
				}
				ImageCache.evictImage("/leftarrow.png");
				ImageCache.evictImage("/rightarrow.png");
			}
			return;
			
			case 6 : {
				int i;
				for(i=0;i<32;i++) {
					ImageCache.evictImage("/flag" + (i + 1) + ".png");
				}
			}
			return;
			
			case 7 : {
				int i;
				for(i=0;i<32; i++) {
					// Besides /f1.png to /f32.png, four fixed images are evicted after the loop.
					ImageCache.evictImage("/f" + (i+1)+".png");
				}
				ImageCache.evictImage("/gf.png");
				ImageCache.evictImage("/ga.png");
				ImageCache.evictImage("/diff.png");
				ImageCache.evictImage("/pts.png");
			}
			return;
			
			case 21 : {
				ImageCache.evictImage("/cup.png"); 
			}
			// This break has the same effect as the return in the other cases, because nothing
			// follows the switch.
			break;
			
			default:
				break;
		}
	}

}
