/*
 * Runs a tower-building arcade game as a MIDlet on one worker thread (run) that loads images and
 * data, then cycles through a front-end menu (UpdateFrontEnd), a per-frame game loop and hiscore
 * name entry (enterName), while draw renders whichever screen app_state selects onto the shared
 * GameCanvas. Much of the game state lives in static fields also read by Board, DropManager and
 * GameCanvas: player position and state, water height, the countdown and the game-over and
 * level-won counters. Input comes from cur_screen.keyStates through checkKey and check2Keys, which
 * clear the flags they read so one press acts once. Each frame repaints synchronously and then
 * yields until the frame delay has passed. Hiscores, sound volume and speed persist together in
 * one record store record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main midlet class - handles threads, timers, screen with menu etc.
 */
public class MFMain extends MIDlet
	implements Runnable
{
	/**
	 * Set by destroyApp and at the end of run; the loops in run, enterName and delay poll it and
	 * return early so the worker thread can stop.
	 */
	private boolean destroyRequested;

// gamestates
	public static final byte		MAIN_GAME			= (byte)0;
	public static final byte		MAIN_MENU			= (byte)1;
	public static final byte		SHOW_TITLES			= (byte)2;
	public static final byte		ENTER_HISCORE		= (byte)3;
	public static final byte		SHOW_HISCORES		= (byte)4;
	public static final byte		SHOW_OPTIONS		= (byte)5;
	public static final byte		SHOW_HELP			= (byte)8;
	public static final byte		SHOW_ABOUT			= (byte)9;
	/**
	 * Only InitVariables assigns this; draw's switch has no case for it, so nothing beyond the
	 * optional clear is painted until a real state is set.
	 */
	public static final byte		APP_NULL			= (byte)127;
	/**
	 * Key codes are indexes into cur_screen.keyStates; digit keys use their own digit as index, so
	 * keyStates needs at least 21 entries to hold UP at 20.
	 */
	public static final int UP             = 20;
	public static final int DOWN           = 19;
	public static final int LEFT           = 18;
	public static final int RIGHT          = 17;
	public static final int SOFT_KEY1	   = 15;
	public static final int SOFT_KEY2	   = 14;
	public static final int SOFT_KEY3      = 16;
	public static final int KEY_SEND	   = 11;
	public static final int KEY_END        = 10;
	public static final int ZERO		   = 0;
	public static final int ONE			   = 1;
	public static final int TWO			   = 2;
	public static final int THREE		   = 3;
	public static final int FOUR		   = 4;
	public static final int FIVE		   = 5;
	public static final int SIX			   = 6;
	public static final int SEVEN		   = 7;
	public static final int EIGHT		   = 8;
	public static final int NINE		   = 9;
	
	/**
	 * Becomes true once PostInstantiationInitialisation has loaded every image and built the board
	 * and drop manager.
	 */
	public static boolean boFinishedInitialisation = false;

// game timings
	public static final long	DELAY_30FPS	= 1000/30;
	/**
	 * 50 ms per frame, the minimum frame time enforced by repaintGame(long) for game and menu
	 * frames; the 33 ms DELAY_30FPS paces only the name-entry loop.
	 */
	public static final long	DELAY_20FPS	= 1000/20;

//	Main menu options
	public static final int		NUM_OPTIONS		= 6;
	/**
	 * initLevel starts water_rise_delay at 500 minus 15 per level, clamped to at least 100; after
	 * each rise updateWater reloads it with WATER_DELAY minus ((cur_level>>1)&15), e.g. level 10
	 * gives 350 frames before the first rise and 15 after each.
	 */
	public static final int WATER_INITIAL_DELAY	= 500;
	public static final int WATER_DELAY			= 20;
	
//		main screen
	public static final int TOWER_WATER_COLOUR	= 0x1070B0;

// player states
	public static final int PSSTILL	= 0;
	/**
	 * Values of player_state; PSHELPED is the lifter rescue that playerControl starts when a
	 * falling player nears the water surface.
	 */
	public static final int PSFALLING	= 1;
	public static final int PSJUMPING	= 2;
	public static final int PSSLAMMING	= 3;
	public static final int PSHELPED	= 4;

// player frames
	public static final int PF_STAND_NOBLK		= 0;
	/**
	 * Frame numbers index pgraptrs and pgraptrs2 directly, and times four index the per-frame
	 * offset rows of player_frames and PCRATE_ADJ.
	 */
	public static final int PF_STAND_WTBLK		= 1;
	public static final int PF_MOVE_NOBLK		= 2;
	public static final int PF_MOVE_WTBLK		= 3;
	public static final int PF_JUMPU_NOBLK		= 4;
	public static final int PF_JUMPU_WTBLK		= 5;
	public static final int PF_DROPPING			= 6;
	public static final int PF_JUMPSIDE_NOBLK	= 7;
	public static final int PF_JUMPSIDE_WTBLK	= 8;
	public static final int PF_DROPSIDE_NOBLK	= 9;
	public static final int PF_DROPSIDE_WTBLK	= 10;
	public static final int PF_SLAM_WTBLK		= 11;

// player movement
	public static final int GRAVITY	= 6;
	public static final int MOVEMENT_HORIZONTAL	= 6;
	public static final int MOVEMENT_VERTICAL		= 6;
	
// player jump table
	public static final int PJUMPTAB1[] = { -13,-12,-11,-9,-8,-7,-6,-5,-4,-2,32768 };
// player slam table
	public static final int SLAMTAB1[] = { -18,-16,-13,-12,-10,-8,32768 };

// player block carry adjustment	x, y
	public static final int PCRATE_ADJ[] =
	{ 0, 0, 0, 0,15, 0,17, 0, 0, 0, 0, 0,
	 17,-2,17, 0, 0, 0, 0, 0,15,-7,17, 0,
	 15, 4,19, 0, 0, 0, 0, 0,18,-3,16, 0,
	  0, 0, 0, 0,14,-5,14, 0, 0, 0, 0, 0 };

	// images used in game
    public Image imgtitle[]={null,null,null,null,null,null,null,null};
    /**
     * Four-frame arrow animation drawn either side of the menu option image.
     */
    public Image a1, a2, a3, a4, b1, b2, b3, b4;
    /**
     * Menu option images; draw picks one by cur_option.
     */
    public Image t1, t2, t3, t4, t5, t6, t7;

	/**
	 * Mirrored frames that LoadData places into pgraptrs2 for the frames whose art differs when
	 * facing the other way.
	 */
	public					Image					pf3f, pf4f,
		pf8f, pf9f, pf10f, pf11f;
	
	// player frame images
	public Image pgraptrs[]=
	{ null,null,null,null,null,null,null,null,null,null,null,null  };
	// player frame images, opposite direction
	public Image pgraptrs2[]=
	{ null,null,null,null,null,null,null,null,null,null,null,null  };

	// player frame positions
	public final int player_frames[] =
		{ 3,21,42,24,9,6,30,39,0,15,50,30,
		9,8,32,37,3,12,42,33,9,1,30,44,
		5,13,38,31,6,10,42,35,11,3,30,42,
		4,13,40,32,6,4,32,41,1,9,46,25 };

	// player variables
	public	static	int		player_state, ptaboffset, pxpos, pypos, pfnum, pflip, phasblk,psubblk, pysave, pscore;
	/**
	 * When set, a sideways move is undone if Board reports the new spot occupied; pressing EIGHT
	 * while standing clears it.
	 */
	public	static	boolean	pontower;

	/**
	 * 28 characters shown as four rows of seven in the name grid; the two blanks at row 3 columns
	 * 5 and 6 sit under the delete and done icons, which enterName treats as commands instead of
	 * letters.
	 */
	public final char[] ABCARRAY =
		{ 'A','B','C','D','E','F','G','H','I','J','K','L','M','N',
		  'O','P','Q','R','S','T','U','V','W','X','Y','Z',' ',' ' };

	// hiscore entry
	public int cur_xpos, cur_ypos, old_cur_xpos, old_cur_ypos;
	/**
	 * cur_t_pos is the next slot to fill in the four-character enter_buffer, from 0 to 4.
	 */
	public int cur_pos, cur_t_pos;
	public char cur_char;
	public boolean chiscore_screen;
	public StringBuffer enter_buffer;

    public static final int GAME_AREA_WIDTH=154;
    public static final int GAME_AREA_HEIGHT=144;
    public static final int TOWER_WIDTH=6;
    public static final int READY_GO_POSITION_Y=62;
    public static final int SCREEN_WIDTH=176;
    public static final int SCREEN_WIDTH_HALF=88;
    public static final int MOVE_LIMIT_HORIZONTAL_LEFT=20;
    public static final int MOVE_LIMIT_HORIZONTAL_RIGHT=30;
    public static final int GAME_AREA_WIDTH_HALF=77;
    public static final int READY_GO_POSITION_X=77;
    public static final int FINISHED_POSITION_X=32;
    public static final int FINISHED_POSITION_Y=14;
    public static final int STAR_BACKGROUND_REPEAT_Y=16;
    public static final int TI_XOFF=163;
    public static final int TDIV=2;
    public static final int TOWER_DIVIDE=11;

	/**
	 * Fixed positions of the score, clock digits and wobble meter drawn by drawGamepanel.
	 */
	public final int    DOTS_XPOS=108,DOTS_YPOS=166,WOBBLE_XPOS=35,WOBBLE_YPOS=144,
	    SCORE_XPOS=31,SCORE_YPOS=155,TIME_XPOS=96;
	/**
	 * Wobble meter level; the game loop clamps it to 7 and starts a water rise when
	 * Board.updateWobble pushes it higher, and drawGamepanel places the marker at y = 210 -
	 * wobble*20.
	 */
	public int wobble_amount;
	public boolean update_wobblem;

	// set while the water reaches a gap in the tower (flashes the warning)
	static boolean waterTouching;

	/**
	 * whgt is the water height in pixels counted up from the bottom; whgt_s is whgt*2/11 in
	 * integer maths, and thgt_s is the tower height read by drawTowerindicator.
	 */
	public static int whgt, whgt_s, thgt_s;	
	
	public static final int MOVE_SPEED_HORIZONTAL		= 4;
	public static final int MAX_GAPS					= 5;

	/**
	 * Selects both the screen draw paints and the input UpdateFrontEnd handles; besides the named
	 * constants, 10, 11 and 12 are the prompt screens drawn by the case 10 block, tuichu and
	 * qrtuichu.
	 */
	public static int app_state;
	public static boolean app_active, app_paused, full_refresh, clear_screen;
	public static boolean returnMenu = false;
	/**
	 * Pause menu row, wrapping over 0 to 3: 0 resumes, 1 opens the quit confirmation, 2 toggles
	 * help and 3 toggles about.
	 */
	public static int PauseMenuHighlight = 0;
	/**
	 * Screen x where the carried crate was last drawn; throwing it with NINE spawns the falling
	 * crate there.
	 */
	public static int crate_xsave;
	// rotation table
	public int crot_tab[]={0,1,2,3};

	// lifter
	public static int lifterx, liftery;

    /**
     * scrmul_disp counts down the frames of the bonus banner and scrmul picks its text, 1 or 2;
     * initLevel sets scrmul_disp to -1 so no banner shows.
     */
    public int scrmul,scrmul_disp;
    
	/**
	 * Start countdown in frames; initLevel sets 60, draw shows a different image every 15 frames,
	 * and playerControl does nothing while it is nonzero.
	 */
	public static int three21go;

    /**
     * Counts frames down to the next one-pixel water rise; see updateWater.
     */
    public static int water_rise_delay;
    public Image ignumbers;
    public int cur_option,cur_opt_option;
    
    /**
     * Frame counters for the Game Over and level-won banners, both set to 150; draw decrements
     * them and holds them at 1, which the game loop reads as the end of the banner.
     */
    public static int gameo_counter,gamew_counter;
    public int nativeformat;
    public boolean endapp;
	public boolean ingame_active;
	public boolean game_paused;
	public boolean game_laidian;
	/**
	 * Frame counter whose bits drive flashing: bit 3 for the water warning and demo text, bit 1
	 * for the water wave offset.
	 */
	public int cur_game_frame;
	public int front_map_ypos;
	public Font def_font;
	public Font def_font_big;
	public Font def_font_hi;
	public static int cur_level;
	/**
	 * Colour draw fills the screen with whenever clear_screen is set; setAppstateNull makes it
	 * black.
	 */
	public int red, green, blue;
	public boolean showArrows,temp_flag2;
	public int arrowFrame, temp_counter2;
	/**
	 * Attract mode, started after 200 idle menu frames and driven by playAttractKeys.
	 */
	public boolean demo_mode;
	public int demo_start_time;
	/**
	 * Recorded demo input read from atm.bin, seven bytes per frame; playback stops once the offset
	 * reaches 6300.
	 */
	public byte attract_mode_data[];
	public int attract_mode_offset;
	public Thread thread;
	public Timer ctimer;
	/**
	 * Clock digits shown in the panel; ClockTask gets this MIDlet and is scheduled every 1000 ms,
	 * and initLevel zeroes them.
	 */
	public int clocksec,clocktsec,clockmin;
	public boolean start_clock;
    public Image simage,dimage,timage,igwobble,back;
	public Image igwobblep,igscore,igtime,last;
	public Image igdots,pframes,sman,ladr,ww,thumb,water,lifter,tick,dback,igback_pic;
	public Image s1, s2, s3, start;

	/**
	 * Anchor for drawing from an image's top-left corner.
	 */
	public static final int TLANCHOR = Graphics.TOP | Graphics.LEFT;
	public static final int TCANCHOR = Graphics.TOP | Graphics.HCENTER;

	/**
	 * Canvas shared by every static helper; its keyStates array is the only input path the game
	 * logic reads.
	 */
	public static GameCanvas		cur_screen;
	public static Board			tower_blocks;//the board
	public static DropManager			crates;//Dropping Blocks

	// targets
	public static Image imgTarget = null;

// hiscores file name and order
	public static final String HSAVENAME			= "SP";
	/**
	 * Record stores number records from 1, so the first addRecord in saveHiscores creates this id
	 * and later saves overwrite it.
	 */
	public static final int HRECNUM				= 1;
	public static final int NUM_HISCORE_PLACES	= 5;
	/**
	 * Default names; initHiscores pads or cuts each to exactly four characters.
	 */
	public static final String HNAMES[] =
		{ "Read","Sany","Teed","Alen","XDDY" };

//	Intro screen stuff
	public static final int READY_TIME	= 15;

    /**
     * Parallel arrays indexed by rank 0 to 4; checkForhiscore shifts scores and names but not
     * positions.
     */
    public int[] hiscr_pos;
    public int[] hiscr_score;
    public StringBuffer[] hiscr_name;
    
	/**
	 * Opened and closed again inside each load and save, so it is not held open between them.
	 */
	public RecordStore hiscore_RMS;
	
	public static boolean	boIsPaused = false;

	public static boolean			boStarted		= false;

	// Title anim step
	public int titleAnimStep = 36;

    /**
     * Ends the front-end loop in run when set by the menu or by the demo timeout.
     */
    private boolean startGame;
    private boolean helpOpen = false;
    private boolean aboutOpen = false;

    /**
     * Number of horizontal colour bands drawIGBack paints beside the background image.
     */
    public static final int SKY_DIVISIONS = 8;
    
	// defined colours
	public static int[]	BOTTOM_DARKEST	= {   5,  49,  57 };
	/**
	 * RGB endpoints blended by getSkyColor: bottom and top bands, each interpolated between
	 * darkest and lightest by player height.
	 */
	public static int[]	BOTTOM_LIGHTEST	= {   6,  98, 212 };
	public static int[]	TOP_DARKEST		= {   6, 212,  98 };
	public static int[]	TOP_LIGHTEST	= { 205, 243, 255 };
	
	/**
	 * Upper clamp for the position passed to getSkyColor; positions from 0 to 323 map linearly
	 * onto the colour blend.
	 */
	public static int				MAX_POSITION_Y	= 324;
                              
	// colour blending stuff
	public static int[] nColours = { 0, 0, 0 };

    public static Display display;
    public static boolean socOv = true;
    /**
     * When false, run clears ingame_active and skips the menu and the game inside the main loop.
     */
    public static boolean yanshi = false;
    boolean openMoreGamesOnExit;
    /**
     * When set while app_state is 12, UpdateFrontEnd ends the application.
     */
    public static boolean querentuichu = false;
    public static boolean butuichu = false;
    public static boolean waterRiseRequested = false;
    private boolean quitConfirmOpen = false;
    /**
     * draw paints the title image once on the next paint and clears this flag.
     */
    boolean titleRedrawPending = false;

    /**
     * Returns null if the image cannot be created, so callers must cope with a missing image;
     * loading elsewhere uses GameUtil.loadImage.
     */
    public Image loadImage(String fname) {
	    Image img = null;
    try {
      img = Image.createImage(fname);
    } catch(Exception e) {
      System.out.println("加图片出错！");
    }
    return img;
}

    /**
     * Sets the starting state before the canvas exists; the attract buffer is allocated at the
     * exact size loadFile fills with readFully, so atm.bin must hold at least 6428 bytes.
     */
    public void InitVariables()
    {
		app_state=APP_NULL;
		app_active=true;
		app_paused=false;
		full_refresh=true;
		clear_screen=true;
		attract_mode_data = new byte[6428];
		endapp=false;
		demo_mode=false;
    }


    public void LoadData()
    {
    	  // Throws a RuntimeException if the demo data is missing or short, which ends
    	  // initialisation.
    	  loadFile("/atm.bin", attract_mode_data );
        

 	       // cf1 to cf12 go into slots 0 to 11, matching the PF_ frame numbers.
 	       for ( int i=0; i<12; i++ )
		{
				pgraptrs[i] = GameUtil.loadImage("/cf" + (i + 1) + ".png");
		}


		pf3f = GameUtil.loadImage("/cf3f.png");
		pf4f = GameUtil.loadImage("/cf4f.png");
		pf8f = GameUtil.loadImage("/cf8f.png");
		pf9f = GameUtil.loadImage("/cf9f.png");
		pf10f = GameUtil.loadImage("/cf10f.png");
		pf11f = GameUtil.loadImage("/cf11f.png");

        a1 = GameUtil.loadImage("/a1.png");
        a2 = GameUtil.loadImage("/a2.png");
        a3 = GameUtil.loadImage("/a3.png");
        a4 = GameUtil.loadImage("/a4.png");
        b1 = GameUtil.loadImage("/b1.png");
        b2 = GameUtil.loadImage("/b2.png");
        b3 = GameUtil.loadImage("/b3.png");
        b4 = GameUtil.loadImage("/b4.png");
        t1 = GameUtil.loadImage("/m1.png");
        t2 = GameUtil.loadImage("/m2.png");
        t3 = GameUtil.loadImage("/m3.png");
        t4 = GameUtil.loadImage("/m4.png");
        t5 = GameUtil.loadImage("/m5.png");
        t6 = GameUtil.loadImage("/m6.png");
        s1 = GameUtil.loadImage("/s1.png");
        s2 = GameUtil.loadImage("/s2.png");
        s3 = GameUtil.loadImage("/s3.png");
        start = GameUtil.loadImage("/start.png");
        
	// Set used when pflip is nonzero: frames 2, 3, 7, 8, 9 and 10 take the mirrored images and the
	// others reuse the normal ones.
	pgraptrs2[0] = pgraptrs[0];
	pgraptrs2[1] = pgraptrs[1];
	pgraptrs2[2] = pf3f;
	pgraptrs2[3] = pf4f;
	pgraptrs2[4] = pgraptrs[4];
	pgraptrs2[5] = pgraptrs[5];
	pgraptrs2[6] = pgraptrs[6];
	pgraptrs2[7] = pf8f;
	pgraptrs2[8] = pf9f;
	pgraptrs2[9] = pf10f;
	pgraptrs2[10] = pf11f;
	pgraptrs2[11] = pgraptrs[11];
	
    ignumbers = GameUtil.loadImage("/ignums.png");

	imgTarget = GameUtil.loadImage("/Target.png");

	}

    /**
     * Hiscores are loaded before the board and drop manager are built, and both objects receive
     * this MIDlet.
     */
    public void CreateObjects()
    {
       initHiscores();
       
       GameCanvas.requestRepaint();
       tower_blocks = new Board ( this );
       crates = new DropManager ( this );

    }

    /**
     * Loads the panel, water, lifter, indicator, background and title images that draw and
     * initLevel use.
     */
    public void LoadMoreData()
    {
    	
	igwobble =GameUtil.loadImage("/wobm.png");
	igwobblep =GameUtil.loadImage("/wobp.png");
	igscore =GameUtil.loadImage("/score.png");
	igtime =GameUtil.loadImage("/time.png");
	igdots =GameUtil.loadImage("/dots.png");
	sman =GameUtil.loadImage("/sman.png");
	ladr =GameUtil.loadImage("/lad.png");
	ww =GameUtil.loadImage("/ww.png");
	thumb =GameUtil.loadImage("/thumb.png");
	water =GameUtil.loadImage("/water.png");
	lifter =GameUtil.loadImage("/lift.png");
	tick =GameUtil.loadImage("/tick.png");
	dback =GameUtil.loadImage("/bk.png"); 
	igback_pic =GameUtil.loadImage("/gback.png");   
    back = GameUtil.loadImage("/back.png");
    imgtitle[0]=GameUtil.loadImage("/title.png"); 
    imgtitle[1]=GameUtil.loadImage("/t2.png");
    imgtitle[2]=GameUtil.loadImage("/t3.png");
    imgtitle[3]=GameUtil.loadImage("/t4.png");
    imgtitle[4]=GameUtil.loadImage("/t5.png");
    imgtitle[5]=GameUtil.loadImage("/t6.png");
    imgtitle[6]=GameUtil.loadImage("/t7.png");
    imgtitle[7]=GameUtil.loadImage("/t8.png");    
    }

    /**
     * Starts the clock timer with no initial delay and a one-second period, then creates the three
     * fonts draw uses.
     */
    public void CreateMiscObjects()
    {
        blue=0;
        green=0;
        red=0;
        start_clock=false;
        ClockTask clockTask=new ClockTask(this);
	    ctimer=new Timer();
        ctimer.scheduleAtFixedRate(clockTask,0L,1000L);
        def_font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        def_font_big=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        def_font_hi=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        GameCanvas.requestRepaint();
    }

    /**
     * The canvas is created before the display is fetched, and InitVariables runs first so the
     * static state is set before anything can paint.
     */
    public MFMain()
    {
	helpOpen = false;
	aboutOpen = false;
	quitConfirmOpen = false;
	titleRedrawPending = false;
	destroyRequested = false;
	timage = null;
	startGame = false;
        InitVariables();                
        cur_screen = new GameCanvas ( this );
        display = Display.getDisplay(this);
    }

    /**
     * Passes the canvas and this MIDlet to LogoCanvas; the rest of startup is left to it.
     */
    protected void startApp()
    {
	new LogoCanvas(this, cur_screen, this);
    }

    /**
     * Only queries the current displayable; no game state changes when the MIDlet is paused.
     */
    public void pauseApp()
    {
        display.getCurrent();
    }

    /**
     * Must finish before any level starts, since initLevel reads pgraptrs[0] and ladr and the game
     * loop uses tower_blocks and crates.
     */
    public void PostInstantiationInitialisation()        //第二次初始化
    {
        LoadData();
        CreateObjects();
        LoadMoreData();
        CreateMiscObjects();

	boFinishedInitialisation	= true;
	
    }

    /**
     * Worker loop: initialise, then repeat menu, level play and hiscore check until the menu asks
     * to exit, and finally tear down through destroyApp.
     */
    public void run()
    {
	
    	PostInstantiationInitialisation();
       
    	// One-time setup between destroyRequested checks: menu colours and arrow state, then a
    	// time-seeded random generator for GameUtil.
    	if (app_active)
    	{
        if ( destroyRequested )
		return;

	showArrows=false;
	temp_flag2=false;

        blue=255;
        green=255;
        red=255;

		if ( destroyRequested )
			return;
       

        blue=255;
        green=255;
        red=255;

        temp_flag2=true;
        temp_flag2=false;
  		if ( destroyRequested )
			return;
        

        arrowFrame=255;
        temp_counter2=16;
        showArrows=true;
        
        
        blue=255;
        green=255;
        red=255;
		if ( destroyRequested )
			return;
		// Seeding from the clock gives each run a different sequence.
		GameUtil.random = new Random(System.currentTimeMillis());

        setAppstateNull();
        
        timage = null;
        GameUtil.settleMemory();
    	}
    	// Each pass restarts from the main menu with its option, demo timer and scroll reset.
    	while (app_active)
    	{        	           	
//...then go to the frontend menu loop...
		GameUtil.settleMemory();

        if ( destroyRequested )
			return;

        cur_option=cur_opt_option=front_map_ypos=demo_start_time=0;
        app_state=MAIN_MENU;


        full_refresh=false;
	// The menu runs a frame at a time until UpdateFrontEnd returns true to quit or sets startGame
	// for a new game or the demo.
	if ( yanshi )
	{
	startGame=false;
	while (!startGame)
        {
            if(UpdateFrontEnd())
		break;
        }
        
        // On exit, optionally asks the platform to open a page first; a
        // ConnectionNotFoundException is ignored, and the break leaves the main loop for
        // destroyApp.
        if (endapp)
        {// their decison to leave
        if (openMoreGamesOnExit)
			try {
				platformRequest("http://games.example/go");
		    } catch (ConnectionNotFoundException ignore) {}

        break;
        }

        // A new game always starts at level 0 with a zero score; demo mode keeps its flag, so the
        // same path runs the attract replay.
        setAppstateNull();
        cur_level=0;
        pscore=0;
        initLevel();

        GameUtil.settleMemory();
//...then start the actual game...
	}
   else
   {
   	// Leaves ingame_active false so the game loop below is skipped.
   	ingame_active = false;
   }
   //...sit in the game loop while it's alive...
        while (ingame_active)//>>main loop
        {
        // Checked at the top of each frame so teardown never waits for a whole level.
        if ( destroyRequested )
			return;

	try
	{
        // Frame start time, passed to repaintGame to hold the frame rate.
        long oldTime = System.currentTimeMillis();
	// update other stuff 1st
        cur_game_frame++;
 	// While paused only pause-screen input runs; the continue skips player, water and crate
 	// updates, so nothing in play moves.
 	if ( game_paused )
        {
		// Simple pause (right soft key): SOFT_KEY2 resumes.
		if ( ! returnMenu )
		{
        	if(checkKey(SOFT_KEY2))game_paused=false;
		}
		else
		{                    
                	// Pause menu: SOFT_KEY2 dismisses the menu and any overlay and resumes play.
                	if(checkKey(SOFT_KEY2))
			{               
				game_paused=false;
				returnMenu=false;
				aboutOpen=helpOpen=quitConfirmOpen=false;
				clear_screen=true;
				update_wobblem=true;
			}

			// Up and down wrap the highlight over the four rows and are ignored while help or
			// about covers the menu.
			if(check2Keys(UP,TWO)&&(!aboutOpen)&&(!helpOpen))
                                if(--PauseMenuHighlight<0)
                                    PauseMenuHighlight=3;

			if(check2Keys(DOWN, EIGHT)&&(!aboutOpen)&&(!helpOpen))
                                if(++PauseMenuHighlight>3)
                                    PauseMenuHighlight=0;

			// With help, about or the quit prompt shown, SOFT_KEY2 closes every overlay and
			// resumes; keyStates[SEVEN] is cleared so a held drop key does not place a crate on
			// the first resumed frame.
			if(helpOpen||aboutOpen||quitConfirmOpen)
			{
			        if(checkKey(SOFT_KEY2))
				{
					helpOpen=false;
       	                            	if(!helpOpen)
					{
				        	cur_screen.keyStates[SEVEN]=false;
						clear_screen=true;
						update_wobblem=true;
						game_paused=false;
						returnMenu=false;
					}

					aboutOpen=false;
					if(!aboutOpen)
					{
				        	cur_screen.keyStates[SEVEN]=false;
						clear_screen=true;
						update_wobblem=true;
						game_paused=false;
						returnMenu=false;
					}                                        

					quitConfirmOpen=false;
					if(!aboutOpen)
					{
				        	cur_screen.keyStates[SEVEN]=false;
						clear_screen=true;
						update_wobblem=true;
						game_paused=false;
						returnMenu=false;
					}                           
				}

            // SOFT_KEY3 confirms the quit, ending the game loop, which falls through to the
            // hiscore check and then back to the menu.
            if(checkKey(SOFT_KEY3)&&quitConfirmOpen)// quit
			{
               		quitConfirmOpen=false;
				ingame_active=false;
			}
		}
		else
		{                    
			// Select acts on the highlighted row; choosing help or about again closes it and
			// resumes play.
			if((check2Keys(SOFT_KEY1,FIVE))||(checkKey(SOFT_KEY3)&&game_paused))
               	         {
                    if(PauseMenuHighlight==0)
                    {// back to the game
                    game_paused=false;
                    returnMenu=false;
                    clear_screen=true;
                    update_wobblem=true;
                    cur_screen.keyStates[SEVEN]=false;
                    }
                    else if(PauseMenuHighlight==2)
				{//help
                            helpOpen=!helpOpen;
                            if(!helpOpen)
                            {
                                cur_screen.keyStates[SEVEN]=false;
                                clear_screen=true;
                                update_wobblem=true;
                                game_paused=false;
                                returnMenu=false;
                            }
				}
                        else if(PauseMenuHighlight==3)
                        {// about
                            aboutOpen=!aboutOpen;
                            if(!aboutOpen)
                            {
                                cur_screen.keyStates[SEVEN]=false;
                                clear_screen=true;
                                update_wobblem=true;
                                game_paused=false;
                                returnMenu=false;
                            }
                        }
                        else if(PauseMenuHighlight==1){// quit to front menu
                            // Opens the confirmation that drawBack paints; the actual quit is
                            // handled above.
                            quitConfirmOpen=true;
                        }
                        }
			}
		}
		// Paused frames are repainted without the frame-rate wait.
		repaintGame();
		continue;
	}

        // Both pause keys are ignored while the Game Over banner runs; SOFT_KEY3 opens the menu on
        // row 0, SOFT_KEY2 the simple pause.
        if ( checkKey(SOFT_KEY3) && gameo_counter == 0 )
        {
		PauseMenuHighlight=0;
		game_paused=true;
		returnMenu=true;
        }
        if(checkKey(SOFT_KEY2)&&gameo_counter==0)
        {
    		game_paused=true;
		returnMenu=false;
        }
        
        // The demo ends after 900 frames of seven bytes each (offset 6300), before reads can pass
        // the 6428-byte buffer, and the score is zeroed so no hiscore is recorded.
        if(demo_mode)
        if(attract_mode_offset>=6300)
        {
            demo_mode=false;
	    ingame_active=false;
	    pscore=0;
        }
        else playAttractKeys();
        // Player movement runs before the win test so it sees this frame's position.
        playerControl();
	// Standing or jumping above y 5 while no win is in progress wins the level: the player snaps
	// to a centred pose, drops any crate and the 150-frame win banner starts.
	if ( player_state != PSHELPED && player_state != PSFALLING 
	&& player_state != PSSLAMMING && gamew_counter==0 &&
	pypos < 5 )
	{// reached the top, level won
		pxpos = (GAME_AREA_WIDTH - pgraptrs[0].getWidth())/2 - player_frames[0];

		pypos = 14;
		pflip = 0;
		pfnum = PF_JUMPU_WTBLK;
		phasblk = -1;
		gamew_counter = 150;
	}
        // Water rises and crates move every frame, even during the countdown.
        updateWater();
	crates.tick();
        // draw counts gamew_counter down and holds it at 1, so this fires once the win banner
        // ends; the next level's higher cur_level shortens the water delays.
        if(gamew_counter==1)
        {// won level
             setAppstateNull();
             cur_level++;
             initLevel();
             GameUtil.settleMemory();
        }
        // Wobble above 7 is clamped back to 7 and starts a water rise; stepWaterRise then runs
        // every frame until the level is won or lost.
        if(gamew_counter==0 && gameo_counter==0)
        {// don't raise water if died..or won
		int old_wobble = wobble_amount;
		tower_blocks.updateWobble ();
		if ( old_wobble != wobble_amount )
			update_wobblem = true;
		if(wobble_amount>6+1)
		{// add water
			wobble_amount = 6+1;
			tower_blocks.startWaterRise ();
	         }
            tower_blocks.stepWaterRise ();
        } 
			
	// Paints and waits until at least 50 ms have passed since oldTime.
	repaintGame ( oldTime );

        }
        catch(Exception _ex)
        {
            		// An exception in one frame is printed and the loop goes on with the next
            		// frame.
            		_ex.printStackTrace();
            }
        }

//...then pick up any new hiscores, etc
        GameUtil.settleMemory();
        // checkForhiscore has already shifted lower entries down; the new name goes in front of
        // the old one and is cut back to four characters.
        int newhiscore_index;
	if ((newhiscore_index = checkForhiscore(pscore))!=-1)
        {
            enterName();
            hiscr_score[newhiscore_index]=pscore;
            String pname=enter_buffer.toString();
            hiscr_name[newhiscore_index].insert(0,pname);
            hiscr_name[newhiscore_index].setLength(4);
            saveHiscores();
            System.gc();
        }

//...and then loop again!
    }
    // Set before destroyApp so it skips joining this same thread, which would never return.
    destroyRequested	= true;
   
    destroyApp(true);
}

    /**
     * One menu frame: handles input for the current front-end screen and paints; returns true only
     * when the application should exit.
     */
    public boolean UpdateFrontEnd()
    {
	long oldTime = System.currentTimeMillis();
        cur_game_frame++;

        	// demo_start_time counts frames since run reset it; after 200 on the main menu the
        	// demo starts through the same path as a new game.
        	if (demo_start_time++ >= 200 && app_state == MAIN_MENU)
        	{
		demo_mode = true;
		startGame = true;
        	}   
       
         // Prompt screens: on 11 SOFT_KEY3 returns to the menu; on 10 SOFT_KEY3 exits with the
         // page request and SOFT_KEY2 goes back; on 12 SOFT_KEY3 exits with the page request.
         if (app_state==11 && checkKey(SOFT_KEY3))
        	{ app_state=MAIN_MENU;} 
         if (app_state==10 && checkKey(SOFT_KEY3))
        	{ openMoreGamesOnExit=endapp=true; return true;} 
         if (app_state==12 && checkKey(SOFT_KEY3))
        	{ openMoreGamesOnExit=endapp=true; return true;} 
         if (app_state==10 && checkKey(SOFT_KEY2))
        	{ app_state=MAIN_MENU;} 

	if (app_state==MAIN_MENU)
        {// main menu
        	// Either select key acts on cur_option: 0 starts a game, 1 and 5 open prompt screens
        	// 10 and 11, and 2, 3 and 4 show help, about and hiscores.
        	if (check2Keys(SOFT_KEY1, SOFT_KEY3))
		{
                    switch (cur_option)
		    {
			case 0:
				startGame=true;
			break;
			case 1:
				app_state=10;
			break;
			case 2:
				app_state=SHOW_HELP;
			break;
			case 3:
				app_state=SHOW_ABOUT;
			break;
			case 4:
				app_state=SHOW_HISCORES;
			break;
			case 5:
				app_state=11;
			break;
			default:
			break;
		}
            }
	}
	else if(check2Keys(SOFT_KEY2,SOFT_KEY1)&&(app_state==SHOW_HISCORES||app_state==SHOW_OPTIONS||app_state==SHOW_HELP||app_state==SHOW_ABOUT))
        {// back to menu
		app_state=MAIN_MENU;
	}
	
        // Left and right wrap cur_option over 0 to 5, the six options handled above.
        if (app_state == MAIN_MENU) 
        {

        	if(check2Keys(LEFT, FOUR))
		{
                    if (--cur_option<0) cur_option=5;
		}
        	if(check2Keys(RIGHT, SIX))
		{
		if(++cur_option>5)cur_option=0;
		}
	}
        else if (app_state == SHOW_OPTIONS )
        {
	if(check2Keys(LEFT, FOUR)&&(cur_opt_option!=0))
	{
	if (GameUtil.speed==0) GameUtil.speed = 100;
	else GameUtil.speed = 0;
	}
	if(check2Keys(RIGHT, SIX)&&(cur_opt_option!=0))
	{
	if (GameUtil.speed==0) GameUtil.speed = 100;
	else GameUtil.speed = 0;
	}
        }
	
        // querentuichu is only acted on while screen 12 is shown.
        if(app_state==12&&querentuichu)
        {endapp=true;
              return true;
        }
       
	// Paced like a game frame, so the menu also runs at most 20 frames a second.
	repaintGame ( oldTime );
	
	return false;
    }

    /**
     * Confirmation screen for quitting to the main menu, with labels placed over the two soft
     * keys.
     */
    public final void drawBack(Graphics g)
    {
        String strtempq;
               
        g.setFont(def_font);
	g.setColor(0);
	g.fillRect( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
	g.setColor(-1);
        	strtempq = "返回主菜单";
        	
	g.drawString(strtempq, GameUtil.canvasWidth/2, GameUtil.canvasHeight/2,TCANCHOR);
	g.drawString("确定",5,GameUtil.canvasHeight-def_font.getHeight()-5,0);
	g.drawString("取消",GameUtil.canvasWidth-30,GameUtil.canvasHeight-def_font.getHeight()-5,TCANCHOR);

    }

	/**
	 * Paints the screen chosen by app_state, plus overlays for pause, banners and demo text during
	 * play.
	 */
	public void draw(Graphics g)
    {

	// Drawn before the clip reset and the app_paused check, so it appears even while paused.
	if (titleRedrawPending)
	{
		g.drawImage( imgtitle[0], GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
		titleRedrawPending = false;
	}

	// safety restore
	g.setClip( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
		
		// The clip is restored before this return, so a paused app leaves earlier drawing
		// untouched.
		if ( app_paused )
			return;
                g.setFont(def_font);
                // Full-screen fill only when requested, using the colour last set in red, green
                // and blue.
                if(clear_screen){
			clear_screen=false;
			g.setColor(red,green,blue);
			g.fillRect(0,0,GameUtil.canvasWidth,GameUtil.canvasHeight);
                }
                
                switch(app_state)
                {
                	case MAIN_GAME:    	
                	{
                	   	// While game_laidian is set, last.png is loaded on first use and a
                	   	// full-screen message replaces the pause screens.
                	   	if ( game_paused )
				{
					if(game_laidian){
					if(last==null){
					try{
					last=Image.createImage("/last.png");
					}catch(IOException e) {
					e.printStackTrace();
					}}
					g.drawImage(last,0,0,0);
					g.setColor(255,255,255);
					g.setFont(def_font_big);
					g.drawString("按任意键继续", GameUtil.layoutX+((GameUtil.designWidth-22)>>1)+10, GameUtil.centerY, TCANCHOR );
					break;
					}
					if ( returnMenu )
					{
						if ( helpOpen )
						{drawHelp(g);break;}
                                                if(aboutOpen)
                                                {drawAbout(g);break;}
						if ( quitConfirmOpen )
						{drawBack( g );break;}
						
						// The pause menu is centred on the play area, which excludes 22 px on the
						// right.
						int xPos = GameUtil.layoutX+((GameUtil.designWidth-22)>>1);
						
						final int fontYSpacing = def_font.getHeight() + 4;
						// Centres three rows around layoutY+60; e.g. a 12 px font gives spacing 16
						// and ystart = layoutY+60-24+2 = layoutY+38, with the box five rows tall.
						final int ystart = GameUtil.layoutY+60 - ( (fontYSpacing*3)>>1) + 2;
						final int widthRect = def_font.stringWidth( "游戏暂停" )+14;

						g.setColor( 0x0000ff );
						g.fillRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthRect>>1),
										ystart-3, widthRect, fontYSpacing*5, 8, 8 );
						g.setColor( 0x000080 );
						g.drawRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthRect>>1),
										ystart-3, widthRect, fontYSpacing*5, 8, 8 );
	
						g.setFont(def_font);
	
	// The highlighted row is white and the others grey.
	g.setColor ( (PauseMenuHighlight==0) ? 0xffffff:0x808080 );
	g.drawString( "返回游戏", xPos, ystart, TCANCHOR );
	
	g.setColor ( (PauseMenuHighlight==1) ? 0xffffff:0x808080 );
	g.drawString( "回主菜单", xPos, ystart + fontYSpacing, TCANCHOR );
	
	g.setColor ( (PauseMenuHighlight==2) ? 0xffffff:0x808080 );
	g.drawString( "游戏帮助", xPos, ystart + fontYSpacing*2, TCANCHOR );
           
	g.setColor ( (PauseMenuHighlight==3) ? 0xffffff:0x808080 );                   
	g.drawString( "关于游戏", xPos, ystart + fontYSpacing*3, TCANCHOR );

					}
					else
					{
						g.setColor(255,255,255);
						g.setFont(def_font_big);
						g.drawString("游戏暂停", GameUtil.layoutX+((GameUtil.designWidth-22)>>1), GameUtil.centerY - 40, TCANCHOR );
						g.drawString("按" + "右软键" + "继续",GameUtil.layoutX+((GameUtil.designWidth-22)>>1),GameUtil.centerY - 20,TCANCHOR);
					}
				}
				else
				{// game tower map
				// The translation is set absolutely by subtracting the current one, then drawing
				// is clipped to the play area so the tower and water stay out of the side panel.
				g.drawImage(back,0,0,TLANCHOR);
				g.translate(GameUtil.layoutX-g.getTranslateX(),GameUtil.layoutY-g.getTranslateY());
				
				g.setClip ( 0, 0, GameUtil.designWidth-22, GameUtil.designHeight-45 );

				drawIGBack(g);
                              	
				tower_blocks.drawBoard( g );
				// Ghost of the carried piece; the index is block type times four plus rotation,
				// and canPlace is passed so the drawing can show whether it fits.
				if ( phasblk != -1 )
				{
					boolean	canPlace = Board.canPlace((phasblk<<2)+psubblk, pxpos, pypos);
					Board.drawPiece(g, (phasblk<<2)+psubblk, canPlace );
				}
                                
				// During a rescue the lifter follows the player; after release it keeps its spot
				// and sinks 8 px per frame until y 544, and initLevel starts it at 550 so it is
				// hidden.
				if(player_state==PSHELPED)
				{
					g.drawImage(lifter,pxpos+11,pypos+35-pysave,TLANCHOR);
				}
				else if(liftery<544)
				{
					g.drawImage(lifter,lifterx,
					liftery-pysave,TLANCHOR);
					liftery+=8;
				} 

						// draw player, flipping if desired
						int	y = pypos - pysave;
						if ( pflip == 0 )
							g.drawImage( pgraptrs[ pfnum] , pxpos + player_frames[pfnum<<2],
								y + player_frames[(pfnum<<2) + 1] + 100 , TLANCHOR );
						else
							g.drawImage( pgraptrs2[ pfnum] , pxpos + player_frames[pfnum<<2],
								y + player_frames[(pfnum<<2) + 1] + 100 , TLANCHOR );
						// Seven ladder tiles 20 px apart, centred and scrolled with the tower.
						for ( int i =  0; i < 7; ++i )
						{
							g.drawImage (ladr,(GameUtil.designWidth - 22 - ladr.getWidth())/2,-pysave + i*20, TLANCHOR);
						}
                      
                       // Per-frame crate offsets: PCRATE_ADJ[pfnum*4] is x facing right, +2 is x
                       // when flipped, +1 is y for both; rotation goes through crot_tab.
                       if ( phasblk != -1 )
				{
					int	x;

					if ( pflip != 0 )
						x = PCRATE_ADJ[(pfnum<<2) + 2];
					else
						x = PCRATE_ADJ[(pfnum<<2)];
						
					y = PCRATE_ADJ[(pfnum<<2) + 1];
					
                                	DropManager.drawDrop(g,phasblk,pxpos + x,pypos + y,crot_tab[psubblk]);

					// Remembered so a crate thrown with NINE starts where it was last seen.
					crate_xsave = pxpos + x;
				}					

				DropManager.drawDrops(g);

				// Bit 3 of the frame counter is set for 8 of every 16 frames, so the warning
				// blinks.
				if ( waterTouching && ( cur_game_frame&8 )!=0 )
				{
					g.drawImage(ww, (GameUtil.designWidth - 22 - ww.getWidth())/2,48,Graphics.HCENTER | Graphics.VCENTER);
				}
				{
					// Water surface at 628 - whgt - pysave; y1 alternates 0 and 8 as bit 1 of the
					// frame flips, and the 8 px clip strip shows half of the water tile, giving a
					// two-frame wave.
					final int	wy	= 628-whgt - pysave;
					final int	y1	= ( cur_game_frame & 2 )<<2;

					g.setClip ( 0, 0, GameUtil.designWidth-22, GameUtil.designHeight-46 );

					g.clipRect (0, wy,GameUtil.designWidth-22, 8);

					int	width		= water.getWidth();

					// Tiles the surface across the play width.
					for ( int x = 0; x*width <GameUtil.designWidth-22; ++x )
						g.drawImage( water,   x*width, wy - y1, TLANCHOR );

					g.setClip ( 0, 0, GameUtil.designWidth-22, GameUtil.designHeight-45 );
                    
                                        // Solid water from just below the surface strip to the
                                        // bottom of the play area.
                                        g.setColor( TOWER_WATER_COLOUR );
                                        g.fillRect ( 0, wy+8 , GameUtil.designWidth-22, GameUtil.designHeight-45 - (wy+8) );
				}

				// Panel and indicator are drawn after the play area so they are not covered by it.
				drawGamepanel(g);
                
                drawTowerindicator(g);

				// Only one overlay shows per frame, by priority: demo text, countdown, Game Over,
				// level won, bonus.
				if(demo_mode)
				{
					final int FLASH = 8;

					if((cur_game_frame&FLASH)!=0)
					{
						g.setFont(def_font);
						int height = def_font.getHeight();
						
						int	off = 12;

						final int textBoxY	= GameUtil.layoutY + off - (height>>1);

						final int widthString = def_font.stringWidth( "DEMO MODE" );

						final int textBoxX = GameUtil.layoutX + (GameUtil.designWidth - 22 - widthString)/2;
						g.fillRect(textBoxX-4, textBoxY-3, widthString+8, height + 6);
						g.setColor( 0, 0, 0 );
						g.drawRect( textBoxX - 4, textBoxY-3, widthString+8, height + 6 );
						g.setColor( 255,200,0 );
						g.drawString("演示模式",GameUtil.centerX-12,textBoxY,TCANCHOR);
					}
				}	
				else if(three21go!=0)
				{
					g.setFont(def_font_big);
					final int centerY = GameUtil.layoutY + READY_GO_POSITION_Y + 3;
					// From 60 frames: s3 for 60 to 46, s2 for 45 to 31, s1 for 30 to 16, then the
					// start image for the last 15.
					if ( three21go > 45 )
						g.drawImage(s3,GameUtil.layoutX + READY_GO_POSITION_X,centerY,TCANCHOR);
					else if ( three21go > 30)
						g.drawImage(s2,GameUtil.layoutX + READY_GO_POSITION_X,centerY,TCANCHOR);
					else if ( three21go > 15)
						g.drawImage(s1,GameUtil.layoutX + READY_GO_POSITION_X,centerY,TCANCHOR);
					else
						g.drawImage(start,GameUtil.layoutX + READY_GO_POSITION_X,centerY,TCANCHOR);
					
				}
				else if(gameo_counter!=0)
				{
					// When the counter reaches zero the game loop is ended and the counter is put
					// back to 1, so this block keeps running until the loop exits.
					if ( --gameo_counter <= 0 )
					{ingame_active=false; gameo_counter++;}

					g.setFont(def_font_big);
					int height = def_font_big.getHeight();

					final int textBoxY	= GameUtil.layoutY + READY_GO_POSITION_Y - (height>>1);

					final int widthString = def_font_big.stringWidth( "Game Over" );

					g.setColor( 0xffff00 );
					g.fillRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );
					g.setColor( 0x303000 );
					g.drawRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );

	g.setColor( 0, 0, 255 );

	g.drawString("游戏结束",GameUtil.layoutX+((GameUtil.designWidth-22)>>1),textBoxY,TCANCHOR);
					
				}
				else
				if(gamew_counter!=0)
				{

					// Held at 1 instead of 0 so the game loop can see the banner has ended and
					// load the next level.
					if ( --gamew_counter <= 0 )
					{gamew_counter++;}
					g.setFont(def_font_big);

					int height = def_font_big.getHeight();

					final int textBoxY	= GameUtil.layoutY + READY_GO_POSITION_Y - (height>>1);

					final int widthString = def_font_big.stringWidth( "Well Done!" );

					g.setColor( 0x00ff00 );
					g.fillRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );
					g.setColor( 0x003000 );
					g.drawRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );

	g.setColor( 0xffff00 );

	g.drawString("顺利过关!",GameUtil.layoutX+((GameUtil.designWidth-22)>>1),textBoxY,TCANCHOR);
					g.drawImage(thumb,GameUtil.layoutX+((GameUtil.designWidth-22)>>1),textBoxY+height+5,TCANCHOR);
				}
				else if(scrmul_disp>0)
				{
					scrmul_disp--;
					g.setFont(def_font);

					int height = def_font.getHeight();

					final int textBoxY	= GameUtil.layoutY + 48 - (height>>1);

					final int widthString = def_font.stringWidth( "Well Done!" );

					g.setColor( 0x00ff00 );
					g.fillRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );
					g.setColor( 0x003000 );
					g.drawRoundRect(GameUtil.layoutX+((GameUtil.designWidth-22)>>1) - (widthString+8>>1),
									textBoxY-4, widthString+8, height+6, 8, 8 );
					g.setColor( 0xffff00 );
					if(scrmul==1)
					g.drawString("+150分",GameUtil.layoutX+((GameUtil.designWidth-22)>>1),textBoxY,TCANCHOR);
					else if(scrmul==2)
					g.drawString("+450分",GameUtil.layoutX+((GameUtil.designWidth-22)>>1),textBoxY,TCANCHOR);							
					
				}
				}
                	}
				break;
		                // While titleAnimStep is above zero only the title is drawn, without
		                // option images or arrows.
		                case MAIN_MENU:
			    if(titleAnimStep>0) {
					// draw title animation
					drawTitlemap ( g );
					return;
					}
                            drawTitlemap(g);    
               		
		        g.setFont(def_font_big);
                	g.setColor(128,255,128);

                	// The image for the current option; any value not listed falls back to t1.
                	switch (cur_option)
			{
			case 0:
                                g.drawImage(t1, GameUtil.centerX,100,TCANCHOR);
				break;
			case 1:
                                g.drawImage(t2, GameUtil.centerX,100,TCANCHOR);
				break;
			case 2:
				g.drawImage(t3, GameUtil.centerX,100,TCANCHOR);
				break;
			case 3:
				g.drawImage(t4, GameUtil.centerX,100,TCANCHOR);
				break;
			case 4:
				g.drawImage(t5, GameUtil.centerX,100,TCANCHOR);
				break;
			case 5:
				g.drawImage(t6, GameUtil.centerX,100,TCANCHOR);
				break;
			case 6:
				g.drawImage(t7, GameUtil.centerX,100,TCANCHOR);
				break;
                            default:g.drawImage(t1, GameUtil.centerX,100,TCANCHOR);
			}
                        // arrowFrame starts at 255 from run, so the first increment wraps it to 0;
                        // after that it cycles 0 to 3, one step per paint.
                        if(showArrows)
                        {
                            arrowFrame++;
                            if(arrowFrame>=4)arrowFrame=0;
                            switch(arrowFrame)
                            {
                                case 0: g.drawImage(a1,GameUtil.centerX + 55,106,TCANCHOR);
		g.drawImage(b1,GameUtil.centerX - 55,106,TCANCHOR);break;
                                case 1: g.drawImage(a2,GameUtil.centerX + 55,106,TCANCHOR);
		g.drawImage(b2,GameUtil.centerX - 55,106,TCANCHOR);break;
                                case 2: g.drawImage(a3,GameUtil.centerX + 55,106,TCANCHOR);
		g.drawImage(b3,GameUtil.centerX - 55,106,TCANCHOR);break;
                                case 3: g.drawImage(a4,GameUtil.centerX + 55,106,TCANCHOR);
		g.drawImage(b4,GameUtil.centerX - 55,106,TCANCHOR);break;
		}
                        }
			break;
                        case SHOW_TITLES:
				if(timage!=null)g.drawImage(timage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER | Graphics.VCENTER);
                        	break;
                            // Name-entry grid of seven columns by four rows (28 >> 2 = 7), centred
                            // on the screen.
                            case ENTER_HISCORE:
                            {
                                g.setFont(def_font);
                                final int CHAR_WIDTH = def_font.charWidth('W')+6;
                                final int CHAR_HEIGHT = def_font.getHeight()+7;
                                final int WIDTH_LETTERS = ABCARRAY.length>>2;
                                final int PADDING = CHAR_HEIGHT + 2;
                                
                        	final int xstartEdit = GameUtil.centerX - ((WIDTH_LETTERS*CHAR_WIDTH)>>1);
                        	final int ystartEdit = GameUtil.centerY - ((CHAR_HEIGHT<<2)>>1);

				// Full redraw of the grid once after enterName sets chiscore_screen; later frames
				// only repaint the cells that changed.
				if (chiscore_screen)
				{
					chiscore_screen=false;
					g.setColor(0,0,0);
					g.fillRect(0,0,GameUtil.canvasWidth,GameUtil.canvasHeight);

					g.setColor(255,255,0);
					for (int ic1=0;ic1<4;ic1++)
						for (int ic2=0;ic2<7;ic2++)
							
							g.drawString(new String(ABCARRAY,(ic1*7+ic2),1),xstartEdit+ic2*CHAR_WIDTH,ystartEdit+ic1*CHAR_HEIGHT,TLANCHOR);
				}
					// Erases the previous cursor cell and redraws its letter, then the red cursor
					// goes on the current cell, so the rest of the grid is left as drawn.
					g.setColor(0,0,0);
					g.fillRect(xstartEdit+old_cur_xpos*CHAR_WIDTH-4,ystartEdit+old_cur_ypos*CHAR_HEIGHT-3,CHAR_WIDTH+1,CHAR_HEIGHT+1);
					g.setColor(255,255,0);
					g.drawString(new String(ABCARRAY,old_cur_ypos*7+old_cur_xpos,1),xstartEdit+old_cur_xpos*CHAR_WIDTH,ystartEdit+old_cur_ypos*CHAR_HEIGHT,TLANCHOR);

				g.setColor(255,0,0);
				g.drawRect( xstartEdit+cur_xpos*CHAR_WIDTH-4,ystartEdit+cur_ypos*CHAR_HEIGHT-3,CHAR_WIDTH,CHAR_HEIGHT);

				g.drawImage(dback,xstartEdit + 5 * CHAR_WIDTH - 2,ystartEdit + 3  * CHAR_HEIGHT,TLANCHOR);
				g.drawImage(tick,xstartEdit + 6 * CHAR_WIDTH - 2,ystartEdit + 3 * CHAR_HEIGHT,TLANCHOR);
                                g.setColor( 20, 128, 255 );

                        	final int ystart = GameUtil.centerY - ((CHAR_HEIGHT<<2)>>1) - PADDING;
				g.drawString( "请输入昵称", GameUtil.centerX, ystart, TCANCHOR );

				// The four-character name so far, below the grid on a cleared strip.
				final int y = GameUtil.centerY + ((CHAR_HEIGHT<<2)>>1) + 2;
                                g.setColor(0,0,0);
				g.fillRect(GameUtil.layoutX,y,GameUtil.canvasWidth,CHAR_HEIGHT);
                                g.setColor(255,255,255);
				g.drawString(enter_buffer.toString(),GameUtil.centerX,y,TCANCHOR);
                            }
                            	break;
                            case SHOW_HISCORES:drawHiscores(g);
                        break;
                            // Options screen: title, box and the sound setting row.
                            case SHOW_OPTIONS:
                        {
                                drawTitlemap(g);
                                g.setFont(def_font_big);
				final int ysize = def_font_big.getHeight();
                                final int MARGIN = 2;
                                final int heightRect = ysize*4 + MARGIN + MARGIN;
                                final int widthRect = def_font_big.stringWidth( "VibratePaused" ) + 24;

                        	final int ystart = GameUtil.centerY - (heightRect>>1);
				g.setColor(0,0,255);
				g.fillRect( GameUtil.centerX - (widthRect>>1), ystart - MARGIN, widthRect, heightRect + MARGIN);
				g.setColor( 0, 0, 128 );
				g.drawRect( GameUtil.centerX - (widthRect>>1), ystart - MARGIN, widthRect, heightRect + MARGIN);
					
				g.setColor(255,255,255);
				g.drawString("游戏音效", GameUtil.centerX, ystart, TCANCHOR);
					
				int y = ystart + ysize + 8;

				// x is 128 when cur_opt_option is nonzero, dimming the row's colours.
				final int x = (cur_opt_option == 0) ? 0:128;
				g.setColor(255 - x,255 - x,0);
				g.drawString("音效",GameUtil.centerX - (widthRect>>1) + MARGIN + 2,y,TLANCHOR);
				
				if(GameUtil.soundVolume!=0)
				{
					g.setColor(0,255 - x,0);
					g.drawString("开",GameUtil.centerX + (widthRect>>1) - 12,y,Graphics.TOP | Graphics.RIGHT);
				}
				else
				{
					g.setColor(255 - x,0,0);
					g.drawString("关",GameUtil.centerX + (widthRect>>1) - 12,y,Graphics.TOP | Graphics.RIGHT);

				}

				y += ysize;
				y+=8;
				g.setColor(255,255,255);
				g.drawString("按左右键选择",GameUtil.centerX +1,y,TCANCHOR);
			}
				break;
                        case SHOW_HELP:
                                drawHelp(g);
                                break;
                            case SHOW_ABOUT:
                                drawAbout(g);
                                break;
                            // Prompt screen 10; last.png is loaded on first use as the backdrop.
                            case 10:
                            {
					if(last==null){
					try{
					last=Image.createImage("/last.png");
					}catch(IOException e){
						e.printStackTrace();
					}}
					g.drawImage(last,0,0,0);
				g.setFont(def_font);
				g.setColor(255,255,255);
				int ystart = (GameUtil.canvasHeight-40)/2;
				g.drawString("是否进入更多游戏", GameUtil.centerX, ystart, TCANCHOR);
				g.drawString("频道并退出游戏", GameUtil.centerX, ystart + 20, TCANCHOR);
				g.drawString("确定",10,GameUtil.canvasHeight-20,TLANCHOR);
				g.drawString("返回",GameUtil.canvasWidth-40,GameUtil.canvasHeight-20,TLANCHOR);
                            }
                                break;
                            case 11:
                                tuichu(g);
                                break;
                            case 12:
                                qrtuichu(g);
                                break;
                            default:
                                break;
	    }
    }
    /**
     * Draws the score and time labels, the clock and score digits from the ignumbers strip, and
     * the wobble meter.
     */
    public void drawGamepanel(Graphics g)
    {
	// safety restore
	g.setClip( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
        full_refresh=true;
	g.setColor(0xffffff);

	if (full_refresh)
	{
		full_refresh=false;
		g.drawImage(igscore,SCORE_XPOS,280,TLANCHOR);
		g.drawImage(igtime,TIME_XPOS,280,TLANCHOR);
		g.drawImage(igdots,DOTS_XPOS,291,TLANCHOR);

	}
		// draw time..with current adjustment
		g.setClip(DOTS_XPOS-10,291,10,10);
		// ignumbers holds 10 px wide digits side by side; a 10x10 clip shows one of them, e.g.
		// clocksec 7 draws the strip at DOTS_XPOS+14-70 so digit 7 lands in the window.
		g.drawImage(ignumbers,DOTS_XPOS-10-(clockmin*10),291,TLANCHOR);
		g.setClip(DOTS_XPOS+4,291,10,10);
		g.drawImage(ignumbers,DOTS_XPOS+4-(clocktsec*10),291,TLANCHOR);
		g.setClip(DOTS_XPOS+14,291,10,10);
		g.drawImage(ignumbers,DOTS_XPOS+14-(clocksec*10),291,TLANCHOR);
	// draw score...
		showNumber(g,pscore,SCORE_XPOS,291);
		g.setClip(0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight);
	
		update_wobblem = false;
		g.drawImage(igwobble,0,50,TLANCHOR);
		// The marker moves up 20 px per wobble level: 210 at 0, 70 at 7.
		g.drawImage(igwobblep,0,210-(wobble_amount*20),TLANCHOR);

    }
    /**
     * Draws a number from the digit strip: each character minus 48 ('0') gives the digit, times 10
     * gives its strip offset, and the pen steps 8 px per digit.
     */
    public void showNumber(Graphics g,int score,int x_t,int y_t)
    {
            String score_text=Integer.toString(score);
            int length_text=score_text.length();

            g.translate(x_t,y_t);
            char factor;
            for(int z=0;z<length_text;z++)
            {
                factor=(char)(score_text.charAt(z)-48);
                factor=(char)(factor*10);
                g.setClip(0,0,10,10);
                g.drawImage(ignumbers,-factor,0,TLANCHOR);
		g.translate(8,0);
            }		
		// Resets the translation to the origin, not to the caller's earlier value, so callers must
		// not rely on a translation set before this call.
		g.translate( -g.getTranslateX(), -g.getTranslateY() );			
    }
    /**
     * Draws the height bars beside the play area: background, tower height, water height, and a
     * small player marker.
     */
    public void drawTowerindicator(Graphics g)
    {
	// tower and water heights as bars, with the player marker
    	final int XPOS = 165,barWidth=40;
	// Scale in thousandths of a pixel per unit; e.g. designHeight 208 gives 144000*164/76032 =
	// 310, so whgt 100 becomes a 31 px bar.
	int scale= 144000*(GameUtil.designHeight-44)/76032;
	int barHeight = GameUtil.designHeight-45;
	int h_size = (scale*thgt_s)/1000;
	int w_size = (scale*whgt)/1000;
	int base = GameUtil.layoutY + GameUtil.designHeight - 45;

	g.setColor( 200,255,255 );
	g.fillRect(GameUtil.layoutX + XPOS, GameUtil.layoutY, barWidth, barHeight);
	g.setColor( 255,128,0 );
	g.fillRect(GameUtil.layoutX + XPOS, base - h_size, barWidth, h_size);
	g.setColor( 0,100,255 );
	g.fillRect(GameUtil.layoutX + XPOS, base - w_size, barWidth, w_size);

	int	 pos_manheight = (scale*pypos) / 1000;
	// Keeps the player marker at least 10 px down.
	if ( pos_manheight < 10 )
		pos_manheight = 10;
        g.drawImage(sman,GameUtil.layoutX + XPOS + 5,pos_manheight-7,TLANCHOR);	
   }
    /**
     * Raises the water by one pixel whenever the delay runs out, sets the flashing warning and
     * ends the game if the water reaches a gap below the tower top.
     */
    public final static void updateWater()
    {
	// No rise and no warning during Game Over or the win banner.
	if ( gameo_counter != 0 )
	{
		waterTouching = false;
		return;
	}

	if ( gamew_counter != 0 )
	{
		waterTouching = false;
		return;
	}

	// The post-decrement fires once the delay is already negative, so a reload of 20 gives one
	// rise every 22 frames.
	if (water_rise_delay--<0)
	{
		water_rise_delay=WATER_DELAY-((cur_level>>1)&15);
		
		whgt_s= (++whgt<<1)/TOWER_DIVIDE;
		
		// Row numbers count 22 px rows down from 528; e.g. whgt 50 checks row (528-45)/22 = 21 for
		// the warning.
		waterTouching = tower_blocks.hasGapInRow( (528-(whgt-5))/22, false );

		int i1 = (528-(whgt-6))/22;
		
		// A gap in the row at the water line that lies below the tower's fill height ends the
		// game, and any carried crate is dropped.
		if ( tower_blocks.hasGapInRow( i1, true ) && Board.fillHeight > i1 )
		{
                 phasblk=-1;
                 gameo_counter=150;
		}
	}
    }
    /**
     * Returns true while the start countdown is still running, using up one frame of it.
     */
    public static boolean UpdateCountdown()
    {
	if ( three21go != 0 )
	{
		three21go--;
		return true;
	}
	return false;
    }

	/**
	 * Moves the player one frame: rescue, crate pickup, the state machine, crate actions, sideways
	 * movement and finally the falling test.
	 */
	public static final void playerControl()
	{
		// count down delay?
		if ( UpdateCountdown() )
			return;
                if(gamew_counter!=0)
                {
                    return;
                }
		
		// The lifter raises the player 8 px per frame until above (Board.fillHeight-4)*16, e.g. 96
		// for fill height 10, then releases them falling and leaves the lifter there.
		if(player_state==PSHELPED)
		{
			pflip= 0;
			pfnum=PF_JUMPU_NOBLK;
			if( ( pypos -= 8) < (Board.fillHeight-4) << 4)
			{
				player_state=PSFALLING;
				pfnum = PF_DROPPING;
				lifterx = pxpos+11;
				liftery = pypos + 35;
			}
			return;
		}
		
		// Crates can be caught only with empty hands, outside a slam and before Game Over; a catch
		// starts a board flash.
		if(phasblk==-1&&player_state!=PSSLAMMING&&gameo_counter==0)
		{
			DropManager.checkCollision();
			if ( phasblk != -1 )
			{
				Board.flashLevel = 255;
                    		Board.flashStep = -16;
			}
		}
		switch(player_state)
		{
                // Up or TWO starts a jump from the top of the table; EIGHT drops 8 px and clears
                // pontower.
                case PSSTILL:
			if ( gameo_counter == 0 )
			{
			if(cur_screen.keyStates[UP]||cur_screen.keyStates[TWO])
               		{
               			ptaboffset=0;
                   			player_state=PSJUMPING;
               		}
        		if(cur_screen.keyStates[EIGHT])
               		{
               			pypos+=8;
               			pontower=false;
               		}
			}
			if(phasblk==-1)pfnum=PF_STAND_NOBLK;
			else pfnum=PF_STAND_WTBLK;
 
                break;
		case PSFALLING:
		// Falls 4 px a frame; within 20 px of the water surface the crate is lost and the rescue
		// starts, with y rounded down to a multiple of 8.
		pypos+=4;
			if(phasblk==-1)pfnum=PF_DROPPING;else pfnum=PF_JUMPU_WTBLK;
			if ( pypos > (528-whgt) - 20 )
			{
				phasblk = -1;
	    			player_state = PSHELPED;
				pypos &= ~7;
				return;
			}
                break;
                case PSJUMPING:
		if(phasblk==-1)pfnum=PF_JUMPU_NOBLK;
			else pfnum=PF_JUMPU_WTBLK;
			// PJUMPTAB1 adds these steps each frame, 77 px up over ten frames, until the 32768 end
			// marker switches to falling.
			pypos+=PJUMPTAB1[ptaboffset];
			ptaboffset++;
                        if(PJUMPTAB1[ptaboffset]==32768)
			{
				player_state=PSFALLING;
    				if(phasblk==-1)pfnum=PF_DROPPING;else pfnum=PF_JUMPU_WTBLK;
                        }
                break;
		case PSSLAMMING:
			pfnum=PF_SLAM_WTBLK;
			// SLAMTAB1 also climbs 77 px over six frames before the end marker switches to
			// falling.
			pypos+=SLAMTAB1[ptaboffset++];
			if(SLAMTAB1[ptaboffset]==32768)	
			{
				player_state=PSFALLING;       
    				pfnum=PF_DROPPING;
			}
	    	}
		// allowed to drop?
		if ( phasblk != -1 )
		{
			// SEVEN or FIVE places the piece only where Board.canPlace allows; on success the
			// crate is used up, y is snapped to a multiple of 8 and the slam starts, and the keys
			// are consumed either way.
			if ( check2Keys(SEVEN, FIVE) )
			{
				boolean	canPlace = Board.canPlace((phasblk<<2)+psubblk, pxpos, pypos);

				if ( canPlace )
				{// increase height of tower
					tower_blocks.placePiece((phasblk<<2)+psubblk);
                		phasblk=-1;
					ptaboffset=0;
					pypos&=~7;
					player_state=PSSLAMMING;
				}
			}

			// Rotation wraps with & 3, so turning back from 0 gives 3.
			if ( checkKey(THREE) )
				psubblk = ++psubblk & 3;
			if ( checkKey(ONE) )
				psubblk = --psubblk & 3;
			// Throws the crate back into play from where it was last drawn.
			if ( checkKey(NINE) )
			{// throw the crate away
				if ( phasblk != -1)
				{DropManager.spawn(   crate_xsave ,phasblk );
					
					phasblk = -1;
				}
			}
		}
		// No sideways control during a slam; left is blocked by Board.isOccupied, right by
		// Board.isOccupiedCol, and x stays within -20 and 124 (154-30).
		if(player_state!=PSSLAMMING)
		{
			// left?
			if (cur_screen.keyStates[LEFT]||cur_screen.keyStates[FOUR])
			{
				pflip=1;
				pxpos-=MOVE_SPEED_HORIZONTAL;
				if ( pontower && Board.isOccupied ( pxpos, pypos ) )
					pxpos += MOVE_SPEED_HORIZONTAL;
				if(pxpos<-MOVE_LIMIT_HORIZONTAL_LEFT)pxpos=-MOVE_LIMIT_HORIZONTAL_LEFT;
				if(player_state==PSFALLING)
    				{
        				if(phasblk==-1)pfnum=PF_DROPSIDE_NOBLK;
					else pfnum=PF_DROPSIDE_WTBLK;
    				}
    				else if(player_state==PSJUMPING)
    				{
        				if(phasblk==-1)pfnum=PF_JUMPSIDE_NOBLK;
					else pfnum=PF_JUMPSIDE_WTBLK;
    				}
    				else{
        				if(phasblk==-1)pfnum=PF_MOVE_NOBLK;
					else pfnum=PF_MOVE_WTBLK;
				}
			}
			if (cur_screen.keyStates[RIGHT]||cur_screen.keyStates[SIX])
			{
				pflip=0;
				pxpos+=MOVE_SPEED_HORIZONTAL;
				if ( pontower && Board.isOccupiedCol( pxpos, pypos ) )
							pxpos-=MOVE_SPEED_HORIZONTAL;
				if(pxpos>GAME_AREA_WIDTH-MOVE_LIMIT_HORIZONTAL_RIGHT)pxpos=GAME_AREA_WIDTH-MOVE_LIMIT_HORIZONTAL_RIGHT;
				if(player_state==PSFALLING)
    				{
        				if(phasblk==-1)pfnum=PF_DROPSIDE_NOBLK;
					else pfnum=PF_DROPSIDE_WTBLK;
    				}
    				else if(player_state==PSJUMPING)
    				{
        				if(phasblk==-1)pfnum=PF_JUMPSIDE_NOBLK;
					else pfnum=PF_JUMPSIDE_WTBLK;
    				}
    				else{
        				if(phasblk==-1)pfnum=PF_MOVE_NOBLK;
					else pfnum=PF_MOVE_WTBLK;
				}
			}
		}
		// Standing and falling players fall whenever Board reports a clear path below and stand
		// otherwise; jumps and slams end only through their tables.
		if(player_state==PSSTILL||player_state==PSFALLING)
		{
			if ( Board.isPathClear ( pxpos, pypos ) )
				player_state = PSFALLING;
			else
				player_state = PSSTILL;									
                }
     	    }

	   /**
	    * Scroll offset is pypos-72 clamped to 0 to 431, shared with GameCanvas.scrollY and pysave;
	    * the background moves at a third of that, e.g. pypos 300 gives scroll 228 and background
	    * offset 76.
	    */
	   public void drawIGBack(Graphics g)
	    {
	    	int yoffp=pypos-72;
                if(yoffp<0){
                    yoffp=0;
                }
                if(yoffp>431){
                    yoffp=431;
                }
                GameCanvas.scrollY=yoffp;
                pysave=yoffp;
                yoffp=yoffp/3;

		int	wid = igback_pic.getWidth();

		int	x;
		
		// Wide backgrounds are centred; narrow ones are tiled two across from a wrapped start row,
		// and wid is doubled so the sky fill beside them uses the tiled width.
		if ( wid >= 80 )
		{
			x = (GAME_AREA_WIDTH-wid)/2;
			g.drawImage( igback_pic,x,-yoffp,TLANCHOR);
		}
		else
		{// small images must be tiled
			int	z;
			int	tileHeight	= igback_pic.getHeight();
			int	y	= -(yoffp%tileHeight);
				
			x = (GAME_AREA_WIDTH - (wid<<1))/2;

			for ( ; y < 275; y+=tileHeight )
                        {
                            for (z=0;z<2;z++ )
                                g.drawImage( igback_pic,x + (z*wid),y,TLANCHOR);
                        }

			wid<<=1;	
			x = (GAME_AREA_WIDTH - wid)/2;
		}
		// do the colour cycling here
		for (int w = 0; w < SKY_DIVISIONS; w++ )
		{
			getSkyColor ( w, pypos );
               		g.setColor( nColours[0], nColours[1], nColours[2] );
		
			int	y1 = ((175*w ) / SKY_DIVISIONS );
			int	y2 = ((175*(w+1) ) / SKY_DIVISIONS );
			g.fillRect(0, y1, x, y2 - y1 );
			g.fillRect(x + wid, y1, GAME_AREA_WIDTH - (x + wid), y2 - y1 );

		} 
            }

	   	/**
	   	 * Writes the blend into the shared nColours array; the caller must read it before the next
	   	 * call.
	   	 */
	   	public static void getSkyColor ( int div, int position )
	   	{
			// make sure not out of bounds
			if ( position > MAX_POSITION_Y - 1 )
				position = MAX_POSITION_Y - 1;
			if ( position < 0 )
				position = 0;
			// iTop runs from 0 to 1000 as position goes from 0 to 323, so at position 0 both ends
			// are the lightest colours; e.g. position 162 and band 0 give red (6*500+205*500)/1000
			// = 105.
			int iTop = (position * 1000)/MAX_POSITION_Y;
			int iBottom = 1000 - iTop;
			int iScale = (div * 1000)/( SKY_DIVISIONS - 1 );
			int iIScale = 1000 - iScale;
			for (int z = 0; z < 3; z++ )
			{// interpolate along the horizon
				int iTopColour = ( TOP_DARKEST[z] * iTop + TOP_LIGHTEST[z] * iBottom )/1000;
				int iBottomColour = ( BOTTOM_DARKEST[z] * iTop + BOTTOM_LIGHTEST[z] * iBottom )/1000;
				nColours[z] = ( iTopColour * iIScale + iBottomColour * iScale )/1000;
			}
    	}                    
    /**
     * Resets board, crates, player, water, clock, counters and countdown for cur_level, then hands
     * control to the game loop by setting MAIN_GAME.
     */
    public void initLevel()
    {
			// reset attract mode as well 
			attract_mode_offset = 0;
                scrmul_disp=-1;
        tower_blocks.reset();
        crates.reset();
        pxpos = (GAME_AREA_WIDTH - pgraptrs[0].getWidth())/2 - player_frames[0];
        // The player starts falling from a height derived from the ladder image width.
        pypos =  (ladr.getWidth()*3/4)-2;
                    
        whgt=6;//height of flood
        whgt_s= (6<<1)/TOWER_DIVIDE;
        thgt_s = 4;
        
        // e.g. level 3 gives 500-45 = 455 frames before the water first moves.
        water_rise_delay=(WATER_INITIAL_DELAY-(cur_level*15));
        if(water_rise_delay<100)water_rise_delay=100;
			waterTouching = false;
			
			liftery=550;
                phasblk=-1;
                pflip=0;
                pfnum=PF_JUMPU_WTBLK;
                three21go=60;
		full_refresh=true;
		update_wobblem=true;
		clocksec = clocktsec = clockmin = 0;
	        start_clock = true;
		game_paused=false;
		arrowFrame=0;


                ingame_active = true;
                player_state=PSFALLING;
                cur_game_frame=0;
                gameo_counter=gamew_counter=0;
                wobble_amount=0;
                
                full_refresh=true;
                update_wobblem=true;
                app_state=MAIN_GAME;

    }

    /**
     * Fills the whole buffer or fails: a short or missing resource ends in a RuntimeException
     * naming the file.
     */
    public void loadFile(String fname, byte[] buffer)
    {
	try
	{
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fname));
		dis.readFully(buffer);
		dis.close();
		GameCanvas.requestRepaint();
	}
	catch (Exception e)
	{
		throw new RuntimeException("Cannot find file " + e + " " + fname);
	}
    }

    /**
     * Runs its own 30 fps loop until the done cell is chosen: the delete cell clears the last
     * letter, the done cell finishes, and any other cell types 'A' + row*7 + column, e.g. row 1
     * column 2 gives 'J'.
     */
    private void enterName()
    {
       int done_name=1;
       cur_t_pos=cur_pos=old_cur_xpos=cur_xpos=old_cur_ypos=cur_ypos=0;
       enter_buffer=new StringBuffer();
       enter_buffer.ensureCapacity(4);
       enter_buffer.setLength(4);
       for(int i=0;i<4;i++)
           enter_buffer.setCharAt(i,'-');
       app_state=ENTER_HISCORE;
       chiscore_screen=true;
       while(done_name!=0)
       {
           // Returns mid-entry on teardown, leaving the buffer as typed so far.
           if ( destroyRequested )
		return;

    	long oldTime = System.currentTimeMillis();
    	{
            if(check2Keys(SOFT_KEY1,FIVE))
            {
                if((cur_ypos==3)&&(cur_xpos==5)){
                    if(cur_t_pos!=0){
                    cur_t_pos--;
                    enter_buffer.setCharAt(cur_t_pos,'-');}
                }
                else
                    if(cur_ypos==3&&cur_xpos==6){//done
                    done_name=0;
                    }
                else{
                            cur_char=(char)((cur_ypos)*7+cur_xpos+65);
                    // Letters after the fourth are ignored.
                    if(cur_t_pos<4){
                    enter_buffer.setCharAt(cur_t_pos,cur_char);
                    cur_t_pos++;}}                
                }
            // The previous cursor cell is recorded every frame so draw can erase it.
            old_cur_ypos=cur_ypos;
            old_cur_xpos=cur_xpos;
                if(check2Keys(UP,TWO)){
                    cur_ypos--;
                    if(cur_ypos<0)cur_ypos=3;
                    if(cur_ypos>3)cur_ypos=0;
                }
                if(check2Keys(DOWN,EIGHT)){
                cur_ypos++;
                if(cur_ypos<0)cur_ypos=3;
                if(cur_ypos>3)cur_ypos=0;
                }
                if(check2Keys(LEFT,FOUR)){
                    cur_xpos--;
                    if(cur_xpos<0) cur_xpos=6;
                    if(cur_xpos>6)cur_xpos=0;
                    }
                    if(check2Keys(RIGHT,SIX)){
                    cur_xpos++;
                    if(cur_xpos<0) cur_xpos=6;
                    if(cur_xpos>6) cur_xpos=0;
                    }
        }
            repaintGame();
            while(System.currentTimeMillis() - oldTime < DELAY_30FPS) Thread.yield();
       }
       // Unfilled slots turn into spaces before the name is stored.
       for (int i2=0;i2<4;i2++)
	{
		if (enter_buffer.charAt(i2)==('-')) 
		enter_buffer.setCharAt(i2,' ');
	}
       setAppstateNull();
       System.gc();
    }

    /**
     * Five ranked rows of number, name and score in a box over the title.
     */
    private void drawHiscores(Graphics g)   {
        drawTitlemap(g);
	g.setFont(def_font_hi);

	final int ysize = def_font_hi.getHeight();
	final int heightRect = ysize*7 + 2 + 2;

	final int ystart = GameUtil.centerY - (heightRect>>1);
        
	g.	setColor(0,0,255);
	g.fillRect( GameUtil.centerX - 78, ystart - 2, 147 + 9, heightRect + 2);
	g.setColor( 0, 0, 128 );
	g.drawRect( GameUtil.centerX - 78, ystart- 2, 147 + 9, heightRect + 2);
                       
	g.setColor(255,255,255);
	g.drawString("历史排行", GameUtil.centerX,ystart,TCANCHOR);
        
	int y = (ystart+ysize) + 2;
	for(int j=0;j<NUM_HISCORE_PLACES;j++)
        {
	    g.setColor(255, 255, 0);
	    g.drawString("" + (j+1), GameUtil.layoutX + 14, y, TLANCHOR);
	    g.drawString(hiscr_name[j].toString(), GameUtil.layoutX + 30, y, TLANCHOR);
	    g.drawString("" + hiscr_score[j], GameUtil.layoutX + 24 + 56, y, TLANCHOR);
		y += ysize;
        }
	
	y += 2;
	g.setColor(255, 0, 0);
	g.drawString("按确认键离开", GameUtil.centerX ,y, TCANCHOR);

    }

    /**
     * Full-screen controls list in the default font, with a return label at the bottom right.
     */
    public final void drawHelp ( Graphics g )
	{
		final int ysize = def_font.getHeight() + 2;
		int ystart = GameUtil.centerY - ((ysize*5)>>1);
		// fill black
		g.setFont(def_font);
		g.setColor(0,0,0);
		g.fillRect ( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
		g.setColor(255,255,255);
		g.drawString("帮助",GameUtil.centerX,ystart-20,TCANCHOR);
		g.drawString("4/6/左/右:左右移动",GameUtil.centerX,ystart,TCANCHOR);
		g.drawString("按2或上:魔龙跳跃",GameUtil.centerX,ystart+ysize,TCANCHOR);
		g.drawString("按8:使用救生圈",GameUtil.centerX,ystart+ysize*2,TCANCHOR);
		g.drawString("1,3/9:旋转/丢弃积木",GameUtil.centerX,ystart+ysize*3,TCANCHOR);
		g.drawString("按5/7/确定:放下积木",GameUtil.centerX,ystart+ysize*4,TCANCHOR);
		g.drawString("左/右软键:菜单/暂停",GameUtil.centerX,ystart+ysize*5,TCANCHOR);

		g.drawString("返回",GameUtil.canvasWidth-40,GameUtil.canvasHeight-20,TLANCHOR);
	}

    /**
     * Prompt screen 11 over last.png, which is loaded on first use, with labels at both soft keys.
     */
    public final void tuichu(Graphics g)
    {
	  if(last==null){
					try{
					last=Image.createImage("/last.png");
					}catch(IOException e){
						e.printStackTrace();
					}}
					g.drawImage(last,0,0,0);
	
	int ystart = (GameUtil.canvasHeight-20)/2;
	g.setFont(def_font);
        g.setColor(255,255,255);
	g.drawString("确定退出吗？",GameUtil.centerX, ystart, TCANCHOR);
	g.drawString("否",10,GameUtil.canvasHeight-20,TLANCHOR);
	g.drawString("是",GameUtil.canvasWidth-20,GameUtil.canvasHeight-20,TLANCHOR);

	}

   /**
    * Prompt screen 12 over last.png with three centred lines and labels at both soft keys.
    */
   public final void qrtuichu(Graphics g)
    {
    	  if(last==null){
					try{
					last=Image.createImage("/last.png");
					}catch(IOException e){
						e.printStackTrace();
					}}
					g.drawImage(last,0,0,0);
        g.setFont(def_font);
	g.setColor(255,255,255);
	
	int ystart = (GameUtil.canvasHeight-60)/2;
	g.drawString("更多精彩游戏", GameUtil.centerX, ystart, TCANCHOR);	
	g.drawString("尽在游戏频道", GameUtil.centerX, ystart + 20, TCANCHOR);
	g.drawString("wap.games.example", GameUtil.centerX, ystart + 40, TCANCHOR);
        g.drawString("确定",10,GameUtil.canvasHeight-20,TLANCHOR);
	g.drawString("退出",GameUtil.canvasWidth-40,GameUtil.canvasHeight-20,TLANCHOR);
    }

	/**
	 * Full-screen credits and contact text in the default font.
	 */
	public final void drawAbout ( Graphics g )
	{
		final int ysize_space = def_font.getHeight() + 4;
		final int ystart = GameUtil.centerY - ((ysize_space*5)>>1);

		g.setFont(def_font);
		g.setColor(0,0,0);
		g.fillRect ( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
		g.setColor(255,255,255);
		g.drawString("关于",GameUtil.centerX,ystart-20,TCANCHOR);
		g.drawString("示例游戏",GameUtil.centerX,ystart,TCANCHOR);
		g.drawString("工作室",GameUtil.centerX,ystart+ysize_space,TCANCHOR);
		g.drawString("客服联系人",GameUtil.centerX,ystart+ysize_space*2,TCANCHOR);
		g.drawString("张三",GameUtil.centerX,ystart+ysize_space*3,TCANCHOR);
        g.drawString("客服电话",GameUtil.centerX,ystart+ysize_space*4,TCANCHOR);
		g.drawString("00000000000",GameUtil.centerX,ystart+ysize_space*5,TCANCHOR);
		g.drawString("Email:",GameUtil.centerX,ystart+ysize_space*6,TCANCHOR);
		g.drawString("support@mail.example",GameUtil.centerX,ystart+ysize_space*7,TCANCHOR);
		g.drawString("返回",GameUtil.canvasWidth-30,GameUtil.canvasHeight-20,TLANCHOR);
	}
        
 	/**
 	 * Called by the main menu, options and hiscore screens to paint the title before their own
 	 * content.
 	 */
 	final public void drawTitlemap ( Graphics g )
    {
		titleAnimStep = 0;
	if ( titleAnimStep > 0 )
	{
		g.setClip( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
		g.setColor(0,0,0);
		g.fillRect( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );

		
		g.drawImage( imgtitle[0], GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
		g.drawImage( imgtitle[2], GameUtil.centerX + 16, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
		g.drawImage(imgtitle[3], GameUtil.centerX - 18,GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
		if ( titleAnimStep > 28 )
		{
			g.drawImage(imgtitle[4], GameUtil.centerX - 54,GameUtil.centerY-(titleAnimStep-26)*10, Graphics.HCENTER | Graphics.VCENTER );
		}
		else if ( titleAnimStep > 20 )
		{
			g.drawImage(imgtitle[4], GameUtil.centerX - 54, GameUtil.centerY -20, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage(imgtitle[1],GameUtil.centerX + 56,GameUtil.centerY+ (titleAnimStep-18)*10, Graphics.HCENTER | Graphics.VCENTER );
		}
		else if(titleAnimStep>10)
		{
			if ( titleAnimStep > 12 )
			{
				g.drawImage(imgtitle[1],GameUtil.centerX + 56,GameUtil.centerY+20, Graphics.HCENTER | Graphics.VCENTER );
				g.drawImage( imgtitle[4], GameUtil.centerX - 54, GameUtil.centerY -20, Graphics.HCENTER | Graphics.VCENTER );
				g.drawImage( imgtitle[6], GameUtil.centerX - 54,GameUtil.centerY -33- (titleAnimStep-10)*10, Graphics.HCENTER | Graphics.VCENTER );
			}
			else
			{
				g.drawImage(imgtitle[1],GameUtil.centerX + 56,GameUtil.centerY+20, Graphics.HCENTER | Graphics.VCENTER );
				g.drawImage(imgtitle[4], GameUtil.centerX - 54, GameUtil.centerY-(titleAnimStep-10)*10, Graphics.HCENTER | Graphics.VCENTER );
				g.drawImage(imgtitle[6], GameUtil.centerX - 54,GameUtil.centerY -33 - (titleAnimStep-10)*10, Graphics.HCENTER | Graphics.VCENTER );
			}
		}
		else if ( titleAnimStep > 2 )
		{
			g.drawImage(imgtitle[1],GameUtil.centerX + 56,GameUtil.centerY+20, Graphics.HCENTER | Graphics.VCENTER );

			g.drawImage( imgtitle[4], GameUtil.centerX - 54,GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );

			g.drawImage( imgtitle[6], GameUtil.centerX - 54, GameUtil.centerY - 33, Graphics.HCENTER | Graphics.VCENTER );

			g.drawImage( imgtitle[7], GameUtil.centerX + 54,GameUtil.centerY+33+titleAnimStep*10, Graphics.HCENTER | Graphics.VCENTER );
		}
		else
		{
			g.drawImage( imgtitle[1],GameUtil.centerX + 56,GameUtil.centerY+titleAnimStep*10, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage(imgtitle[4], GameUtil.centerX - 54, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage(imgtitle[6], GameUtil.centerX - 54, GameUtil.centerY - 33, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage(imgtitle[7], GameUtil.centerX + 54,GameUtil.centerY+33+titleAnimStep*10, Graphics.HCENTER | Graphics.VCENTER );
		}
			titleAnimStep--;
			return;
		}
			// Draws the title image centred on the screen.
			g.setClip( 0, 0, GameUtil.canvasWidth, GameUtil.canvasHeight );
			g.setColor(0,0,0);
			g.drawImage( imgtitle[0], GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER );
    }

    /**
     * If either key is pressed, both flags are cleared, so a pair such as UP and TWO counts as one
     * press and is not seen again by a later check.
     */
    public static boolean check2Keys (int button, int second_button)
	{
        	if	(cur_screen.keyStates[button])
		{
        	        cur_screen.keyStates[button] = false;
        	        cur_screen.keyStates[second_button] = false;
        	        return true;
		}
	else	if	(cur_screen.keyStates[second_button])
    		{
  			cur_screen.keyStates[button] = false;
  			cur_screen.keyStates[second_button] = false;
		return true;
    		}	
    		return false;
	}

    /**
     * Consumes the flag, so a key stays down in keyStates only until the first check reads it.
     */
    public static boolean checkKey (int button)
	{
    		if	(cur_screen.keyStates[button])	
		{		
        		cur_screen.keyStates[button] = false;
			return true;
    		}
    		return false;
	}        

        /**
         * Replaces the real key flags each frame with recorded ones in the order TWO, EIGHT, FOUR,
         * SIX, ONE, SEVEN, NINE, where a nonzero byte means pressed.
         */
        public void playAttractKeys()
    {// replay the recorded demo keys

	boolean	one = true;
	boolean	eight = true;
	boolean	two = true;
	boolean	four = true;
	boolean	six = true;
	boolean	seven = true;
	boolean	nine = true;

	if ( attract_mode_data[attract_mode_offset++] == 0 ) two = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) eight = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) four = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) six = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) one = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) seven = false;
	if ( attract_mode_data[attract_mode_offset++] == 0 ) nine = false;

	cur_screen.keyStates[ TWO ] = two;
	cur_screen.keyStates[ EIGHT ] = eight;
	cur_screen.keyStates[ FOUR ] = four;
	cur_screen.keyStates[ SIX ] = six;
	cur_screen.keyStates[ ONE ] = one;
	cur_screen.keyStates[ SEVEN ] = seven;
	cur_screen.keyStates[ NINE ] = nine;
    }

    /**
     * Returns to the main menu state with a black clear and forces one synchronous repaint through
     * delay(0) so the old screen is wiped at once.
     */
    public void setAppstateNull()
    {
        app_state=MAIN_MENU;
        clear_screen=true;
        blue=0;
        green=0;
        red=0;
        
        if ( cur_screen != null )
            delay(0L);
                

        System.gc();
    }

    /**
     * When called from outside the worker thread it first flags and joins it; run sets the flag
     * itself before calling here, so the join is skipped there. Then every resource is dropped and
     * the MIDlet reports itself destroyed.
     */
    public void destroyApp(boolean unconditional)
    {	
	if ( ! destroyRequested )
	{
		destroyRequested = true;

		// wait for our thread to finish
		try
		{
		if ( thread != null )
			thread.join();
		}
		catch (InterruptedException ignore)
		{
		}
	}
        setAppstateNull();
        GameUtil.random=null;
        attract_mode_data=null;
        thread=null;
        if ( ctimer != null )
            ctimer.cancel();
        ctimer=null;
        Display.getDisplay(this).setCurrent(null);
        hiscore_RMS=null;
        ignumbers=igwobble=igwobblep=igscore=igtime=igdots=pframes=sman=ladr=ww=thumb
        =water=lifter=tick=dback=igback_pic=back=null;
	pf3f=pf4f=pf8f=pf9f=pf10f=pf11f=null;
        for (int i=0;i<12;i++) pgraptrs[i]=pgraptrs2[i]=null;
        hiscr_pos=null;
        hiscr_score=null;
        hiscr_name=null;
        
        if ( tower_blocks != null )
	{
		tower_blocks.release();
        	tower_blocks = null;
	}
        
	if ( crates != null )
	{
		crates.release();
        	crates = null;
	}
        if ( cur_screen != null )
	{
        cur_screen.release();
        cur_screen = null;
	}
        
		// tidy up
        GameUtil.settleMemory();

	notifyDestroyed();
    }

    /**
     * Returns false only while the current time lies strictly between the start and end calendars
     * set here.
     */
    public boolean checkDemoexpired()
    {
	Calendar now = Calendar.getInstance();
	Calendar startDate = Calendar.getInstance();
	Calendar endDate = Calendar.getInstance();
	endDate.set(Calendar.YEAR, 2100);
	endDate.set(Calendar.MONTH, 5);
	endDate.set(Calendar.DATE, 1);
	startDate.set(Calendar.YEAR, 2004);
	startDate.set(Calendar.MONTH, 4);
	startDate.set(Calendar.DATE, 25);
	startDate.set(Calendar.HOUR_OF_DAY, 0);
	if ( startDate.before(now) && endDate.after(now) )
		return false;
	return true;
    }

         // loading up all the hi-scores
        public void initHiscores()    {
        // Fills defaults (scores 200, 175, 150, 125 and 100), lets loadHiscores overwrite them
        // from storage, then saves so the record exists.
        int i;
        hiscr_pos = new int[NUM_HISCORE_PLACES];
        hiscr_score = new int[NUM_HISCORE_PLACES];
        hiscr_name = new StringBuffer[NUM_HISCORE_PLACES];
       
        for(i=0;i<NUM_HISCORE_PLACES;i++)
 	{
            hiscr_name[i]=new StringBuffer(HNAMES[i]);
            hiscr_name[i].ensureCapacity(4);
            hiscr_name[i].setLength(4);
            hiscr_pos[i]=i;
            hiscr_score[i]=(200-(i*25));
        }                     
        loadHiscores();
        saveHiscores();
    }

        /**
         * Record layout: soundVolume, speed, then position, score and UTF name for each of the
         * five places; any failure, such as no record yet, keeps whatever was set before the
         * failure.
         */
        public void loadHiscores()    {
        	try    {
        	hiscore_RMS=RecordStore.openRecordStore("Eggo",true);
	        byte buff[]=hiscore_RMS.getRecord(HRECNUM);
	        ByteArrayInputStream bais=new ByteArrayInputStream(buff);
	        DataInputStream dis=new DataInputStream(bais);

	        GameUtil.soundVolume=dis.readInt();
	        GameUtil.speed=dis.readInt();
            	for(int i=0;i<NUM_HISCORE_PLACES;i++)
                {
                    hiscr_pos[i]=dis.readInt();
                    hiscr_score[i]=dis.readInt();                    
                    String str=dis.readUTF();
                    // The stored name goes in front of the default and the length cut removes the
                    // default.
                    hiscr_name[i].insert(0,str);
                    hiscr_name[i].setLength(4);
                }
	        dis.close();
	        }catch(Exception e){
        }finally    {
                try{
                hiscore_RMS.closeRecordStore();
            }catch(RecordStoreException e)    {
            }
        }
    }

        /**
         * Writes the same layout that loadHiscores reads; failures are swallowed, so a failed save
         * leaves the old record.
         */
        public void saveHiscores()    {
        	try   {
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			dos.writeInt(GameUtil.soundVolume);
			dos.writeInt(GameUtil.speed);
			for(int i=0;i<NUM_HISCORE_PLACES;i++)
			{
			    dos.writeInt(hiscr_pos[i]);
			    dos.writeInt(hiscr_score[i]);
			    dos.writeUTF(hiscr_name[i].toString());
			}
			byte data[]=baos.toByteArray();
			dos.close();
		        hiscore_RMS=RecordStore.openRecordStore("Eggo", true);
			// a fresh store has no record yet
			if (hiscore_RMS.getNumRecords()==0)
				hiscore_RMS.addRecord(data,0,data.length);
			else
				hiscore_RMS.setRecord(HRECNUM,data,0,data.length);
		}
		catch(Exception e){
		}
		finally   {
		        try{                hiscore_RMS.closeRecordStore();
		         }catch(RecordStoreException e){
			}
        }
    }

    /**
     * Finds the first rank the score matches or beats, shifts lower scores and names down one (the
     * last is dropped) and returns that rank, or -1; e.g. 160 against 200, 175, 150, 125, 100
     * returns 2 and drops 100.
     */
    public int checkForhiscore(int score)
    {
	for (int place = 0; place < NUM_HISCORE_PLACES; place++)
	{
		if (score >= hiscr_score[place])
		{
			// shift the lower entries down
			if (place != NUM_HISCORE_PLACES-1)
			{
				for (int j = NUM_HISCORE_PLACES-1; j > place; j--)
				{
					hiscr_score[j] = hiscr_score[j-1];
					String name = hiscr_name[j-1].toString();
					hiscr_name[j].insert(0, name);
					hiscr_name[j].setLength(4);
				}
			}
			return place;
		}
	}
	return -1;
    }

    /**
     * Only clears boIsPaused.
     */
    public void startFromPaused()
    {
	    boIsPaused = false;        
    }

   	/**
   	 * Repaints with a screen clear, then yields until the time has passed, returning early on
   	 * teardown.
   	 */
   	public void delay (long delay_amount)
    	{
    	long oldTime = System.currentTimeMillis();
	clear_screen=true;
	repaintGame ( );

   	while(System.currentTimeMillis() - oldTime< delay_amount)
		{
		if ( destroyRequested )
			return;
		Thread.yield();
		}

    	}
    /**
     * serviceRepaints blocks until the paint is done, so draw always sees this frame's state
     * before the next update.
     */
    public static void repaintGame ( )
    {
	cur_screen.repaint();
	cur_screen.serviceRepaints();
    }

    /**
     * If the frame already took 50 ms or more, no wait happens.
     */
    public static void repaintGame ( long oldTime )
    {
	repaintGame ( );
	
	// hold the frame rate
	while ( ( System.currentTimeMillis() - oldTime ) < DELAY_20FPS ) Thread.yield();
    }
}
