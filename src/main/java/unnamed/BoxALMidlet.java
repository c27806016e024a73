/*
 * Starts the game: the constructor keeps itself in the static instance, loads numbered option
 * lines from the /boxal.inf resource into a Hashtable, copies them into static fields, then
 * creates the game screen, display controller and canvas and maps the microedition.platform text
 * to a platform code. The table lives only for the load; afterwards every option is read from the
 * static fields. startApp and pauseApp pass resume and pause to the canvas, and destroyApp marks
 * the midlet stopped and may close the canvas record store.
 */
package unnamed;

import j2me.android.J2MEProxy;

import java.io.InputStream;
import java.util.Hashtable;

public class BoxALMidlet extends MidletBase
{
    static boolean unusedFlag = false;
    /**
     * True until the constructor runs and again after destroyApp; while true, startApp and
     * pauseApp leave the canvas alone.
     */
    static boolean stopped = true;

    /**
     * Set by loadConfigValues when option 200 part 1 contains STOP_SOUND_IN_PAUSEAPP; pauseApp
     * then calls DebugLog.flush on every pause.
     */
    static boolean stopSoundInPause;

    /**
     * Set first in the constructor; destroyApp closes the record store through it.
     */
    static BoxALMidlet instance = null;
    static String platform = "";
    /**
     * Stays 0 when detectPlatform matches no name; otherwise one of the codes 1 to 9 chosen there.
     */
    static int platformCode = 0;
    static int stateCode = 0;
    public static DisplayController host;
    /**
     * Null until createApplication runs, which the constructor may skip.
     */
    static GameScreen engine;
	
    //configuration
    static Hashtable configTable;  //hashtable containing all configuration options
    /**
     * Each configFlagN is readFlag(N, 0), true when key N has a line at all; each configValue
     * field is a later comma part of that line read by readIntConfig, -999 when absent or empty.
     * All stay false or 0 if loading fails before loadConfigValues.
     */
    static boolean configFlag42;
    static boolean configFlag43;
    static boolean configFlag60;
    static boolean configFlag61;
    static int configValue61;
    static boolean configFlag63;
    static int configValue63;
    static boolean configFlag65;
    static int configValue65;
    static int configValue65Second;
    static boolean configFlag68;
    static String configText; //not a flag, holds the last line read from configTable
    static int configValue68;
    static int configValue68Second;
    static int configValue68Third;
    static int configValue68Fourth;
    static boolean configFlag73;
    
    
    static boolean configFlag1;

    static boolean configFlag2;
    static int configValue2;
    static boolean configFlag3;
    static boolean configFlag11;
    static int configValue11;
    static boolean configFlag12;
    static boolean configFlag13;
    static boolean configFlag14;
    static boolean configFlag21;
    static int configValue21;
    static int configValue21Second;
    static boolean configFlag22;
    static boolean configFlag23;
    static int configValue23;
    static boolean configFlag25;
    static boolean configFlag26;
    static boolean configFlag27;
    static boolean configFlag28;
    static boolean configFlag41;
    static int configValue41a;
    static int configValue41b;
    static int configValue41c;
    static int configValue41d;
    static int configValue41e;
    static int configValue41f;
    static int configValue41g;

    static boolean configFlag74;
    static int configValue74;
    
    static boolean configFlag76;
    static boolean configFlag77;
    static boolean configFlag78;
    static boolean configFlag79;

    static boolean configFlag80;
    static boolean configFlag81;
    static boolean configFlag82;
    static boolean configFlag83;
   
    static int configValue101;
    static boolean configFlag102;
    static boolean configFlag103;
    static int configValue103;
    static boolean configFlag111;
    static boolean configFlag112;
    static boolean configFlag113;
    static boolean configFlag114;
    static boolean configFlag115;

    static boolean configFlag131;
    /**
     * Set from key 131 part 1 being 1, 2 or 3, so at most one is true; -999 leaves all three
     * false.
     */
    static boolean configMode1;
    static boolean configMode2;
    static boolean configMode3;

    static String configText200; // string - some options
    
	public BoxALMidlet()
	{
		// These statics must be set before anything below reads them, because destroyApp also uses
		// instance.
		instance = this;
        BoxALMidlet.stopped = false;

        // Options must load before the key 23 test below reads them. If loading fails,
        // destroyApp(true) runs but construction goes on with every option at false or 0.
        if (!loadConfig())
        {
            System.out.println("Exit after readConfigData()");
            destroyApp(true);
        }

        BoxALCanvas.markGameAfterFirstPaint();

        // markGameAfterFirstPaint runs first so gameAfterFirstPaint reflects it here. The engine is
        // made now unless key 23 part 1 equals 1.
        if ( !(configFlag23 && configValue23 == 1) && BoxALCanvas.gameAfterFirstPaint)
        {
            System.out.println("makeBoxALApplication in BoxALMidlet()");
            createApplication();
        }
        host = DisplayController.getInstance(this);
        BoxALCanvas.initBoxALCanvas();
        // getSystemProperty returns placeholder text instead of null, so platform is not null
        // here.
        platform = getSystemProperty("microedition.platform");
        // This must follow initBoxALCanvas, because detectPlatform calls
        // BoxALCanvas.instance.detectDeviceType().
        detectPlatform();
	}
	
	/**
	 * Part 0 is the key number itself, so for a line such as "23,1" the part is "23" and the flag
	 * is true whenever key N has a line. A missing key keeps the default, which is true only for
	 * key 111, as it also is when no table is loaded.
	 */
	static boolean readFlag(int confKey, int partId)
	{
		boolean result = confKey == 111;
		if (configTable != null)
		{
			String confEntry = readConfigString(confKey, partId);
			if (confEntry != null)
			{
				result =  !confEntry.equals("");
			}
		}
		return result;
	}
	
	 static boolean containsIgnoreCase(String strValue, String substring)
	 {
		 //we need to convert both strings to lower case to avoid spelling exceptions in strValue param, like "nOkiA"
		 return strValue.toLowerCase().indexOf(substring.toLowerCase()) >= 0;
	 }
	 
	 /**
	  * Makes one GameScreen and shares it between this class and BoxALCanvas.game.
	  */
	 static void createApplication()
	 {
		 BoxALMidlet.engine = new GameScreen();
		 BoxALCanvas.game = BoxALMidlet.engine;
	 }
	 
	//config has -999 as undefined:
	 static int readIntConfig(int configKey, int partId)
	 {
		 int result;
		 
		 if (configTable == null)  result = -999;
		 else
		 {
			 String s = readConfigString(configKey, partId);
			 if(s != null)
			 {
				 // An empty part gives -999 like a missing one; a part that is not a number throws
				 // NumberFormatException, which readConfigFile catches, so the whole load returns
				 // false.
				 if(s.equals("")) 
				 {
					 result = -999;
				 }
				 else result = Integer.valueOf(s).intValue();
			 }
			 else result = -999; //no such key
		 }
		 return result;
	 }
	 
	 /**
	  * Tests the platform text against the names in order and keeps the first match, so a text
	  * matching two names gets the earlier code; "vs" matches any text containing those two
	  * letters. With no match platformCode keeps its old value. The final two calls need
	  * BoxALCanvas.instance to exist.
	  */
	 static void detectPlatform()
	 {
		 byte isNokia = 1;
		 byte isSamsung = 2;
		 byte isMotorola = 3;
		 byte isSharp = 4;
		 byte isEricsson = 5;
		 byte j2me = 6;
		 byte isBenq = 7;
		 byte isVirtualSmph = 8;
		 byte isSagem = 9;

		 // Replacing null keeps containsIgnoreCase from dereferencing it; "NULL" matches none of
		 // the names.
		 if (platform == null)
		 {
			 platform = "NULL";
		 }
		 if (containsIgnoreCase(platform, "nokia"))
		 {
			 platformCode = isNokia;
		 }
		 else if (containsIgnoreCase(platform, "samsung"))
		 {
			 platformCode = isSamsung;
		 }
		 else if (containsIgnoreCase(platform, "motorola"))
		 {
			 platformCode = isMotorola;
		 }
		 else if (containsIgnoreCase(platform, "sharp"))
		 {
			 platformCode = isSharp;
		 }
		 else if (containsIgnoreCase(platform, "ericsson"))
		 {
			 platformCode = isEricsson;
		 }
		 else if (containsIgnoreCase(platform, "j2me"))
		 {
			 platformCode = j2me;
		 }
		 else if (containsIgnoreCase(platform, "vs"))
		 {
			 platformCode = isVirtualSmph;
		 }
		 else if (containsIgnoreCase(platform, "benq"))
		 {
			 platformCode = isBenq;
		 }
		 else if (containsIgnoreCase(platform, "sagem"))
		 {
			 platformCode = isSagem;
		 }

		 BoxALCanvas.currentPlatform = BoxALCanvas.instance.detectDeviceType();
		 BoxALCanvas.loadKeyMap();
		 
	 }
	 
	 //returns the partId'th comma separated part of the line stored for keyNr
	 static String readConfigString(int keyNr, int partId)
	 {
		 int i;
		 //String myConfigValue null, when unsuccesful
		 String myConfigValue;
		int index;
		int commaPos;
		 
		 myConfigValue = null;
		 if (configTable != null)
		 {
			 // lastConfigKey and configText cache the last line, so reading several parts of one
			 // key, as loadConfigValues does, looks the table up once; a missing key clears the
			 // cache and returns null.
			 if (lastConfigKey != keyNr)
			 {
			 configText = (String)configTable.get(new Integer(keyNr));
			 if (configText == null) //no such key
			 {
					 lastConfigKey = -1;
					 return null;
			 }
			 lastConfigKey = keyNr;
			 }
			
			 // For the line "21,4,7": part 0 gives "21"; part 1 finds the comma at 2 and the next
			 // at 4, giving "4"; part 2 finds no later comma and takes "7" to the end; part 3 runs
			 // out of commas in the loop and returns null. Each part is trimmed, which also drops
			 // a trailing carriage return.
			 index = -1;
			 for (i =0; i < partId; i++)
			 {
				index = configText.indexOf(44, index + 1); //parameter ends with , or EOL
				if (index == -1)
				{
					return null;
				}
			 }
			 commaPos = configText.indexOf(44, index + 1);
			 if (commaPos == -1)
			 {
				 myConfigValue = configText.substring(index + 1).trim();
				 return myConfigValue;
			 }
			 
			 myConfigValue = configText.substring(index + 1, commaPos).trim();
			 return myConfigValue;
		 
		 }
		 else return null;

	 }
	 
	 /**
	  * Key of the line held in configText, -1 when none; it is not reset when configTable is
	  * cleared, but readConfigString checks the table first.
	  */
	 static int lastConfigKey = -1;
	 /**
	  * Must run while configTable holds the loaded lines, which readConfigFile ensures by calling
	  * it just before clearing the table. Calls for the same key are grouped, so each key is
	  * looked up once through the readConfigString cache.
	  */
	 static void loadConfigValues()
	 {
		
	        configFlag1 = readFlag(1, 0);
	        configFlag2 = readFlag(2, 0);
	        configValue2 = readIntConfig(2, 1);
	        configFlag3 = readFlag(3, 0);
	        configFlag11 = readFlag(11, 0);
	        configValue11 = readIntConfig(11, 1);
	        configFlag12 = readFlag(12, 0);
	        configFlag13 = readFlag(13, 0);
	        configFlag14 = readFlag(14, 0);
	        configFlag21 = readFlag(21, 0);
	        configValue21 = readIntConfig(21, 1);
	        configValue21Second = readIntConfig(21, 2);
	        configFlag22 = readFlag(22, 0);
	        configFlag23 = readFlag(23, 0);
	        configValue23 = readIntConfig(23, 1); 
	        configFlag25 = readFlag(25, 0);
	        configFlag26 = readFlag(26, 0);
	        configFlag27 = readFlag(27, 0);
	        configFlag28 = readFlag(28, 0);
	        configFlag41 = readFlag(41, 0);
	        configValue41a = readIntConfig(41, 1);
	        configValue41b = readIntConfig(41, 2);
	        configValue41c = readIntConfig(41, 3);
	        configValue41d = readIntConfig(41, 4);
	        configValue41e = readIntConfig(41, 5);
	        configValue41f = readIntConfig(41, 6);
	        configValue41g = readIntConfig(41, 7);
	        configFlag42 = readFlag(42, 0);
	        configFlag43 = readFlag(43, 0);
	        configFlag60 = readFlag(60, 0);
	        configFlag61 = readFlag(61, 0);
	        configValue61 = readIntConfig(61, 1);
	        configFlag63 = readFlag(63, 0);
	        configValue63 = readIntConfig(63, 1);
	        configFlag65 = readFlag(65, 0);
	        configValue65 = readIntConfig(65, 1);
	        configValue65Second = readIntConfig(65, 2);
	        configFlag68 = readFlag(68, 0);
	        configValue68 = readIntConfig(68, 1);
	        configValue68Second = readIntConfig(68, 2);
	        configValue68Third = readIntConfig(68, 3);
	        configValue68Fourth = readIntConfig(68, 4);
	        configFlag73 = readFlag(73, 0);
	        configFlag74 = readFlag(74, 0);
	        configValue74 = readIntConfig(74, 1);
	        configFlag76 = readFlag(76, 0);
	        configFlag77 = readFlag(77, 0);
	        configFlag78 = readFlag(78, 0);
	        configFlag79 = readFlag(79, 0);
	        configFlag80 = readFlag(80, 0);
	        configFlag81 = readFlag(81, 0);
	        configFlag82 = readFlag(82, 0);
	        configFlag83 = readFlag(83, 0);
	        configValue101 = readIntConfig(101, 1);
	        configFlag102 = readFlag(102, 0);
	        configFlag103 = readFlag(103, 0);
	        configValue103 = readIntConfig(103, 1);
	        configFlag111 = readFlag(111, 0);
	        configFlag112 = readFlag(112, 0);
	        configFlag113 = readFlag(113, 0);
	        configFlag114 = readFlag(114, 0);
	        configFlag115 = readFlag(115, 0);
	        // Raw text of part 1, null when key 200 or that part is missing, hence the check
	        // below.
	        configText200 = readConfigString(200, 1);
	        configFlag131 = readFlag(131, 0);
	        configMode1 = readIntConfig(131, 1) == 1;
	        configMode2 = readIntConfig(131, 1) == 2;
	        configMode3 = readIntConfig(131, 1) == 3;

	        
        	
	        if (configText200 != null)
	        {
	            stopSoundInPause = configText200.indexOf("STOP_SOUND_IN_PAUSEAPP") != -1;
	        }

	        if (configFlag65)
	        {
	            // The values index DebugLog.soundLevels. A missing value (-999), or one at or above
	            // its length, leaves the track unchanged.
	            if (configValue65 >= 0 && configValue65	< DebugLog.soundLevels.length)
	                DebugLog.musicTrack = DebugLog.soundLevels[configValue65];
	            if (configValue65Second >= 0 && configValue65Second	< DebugLog.soundLevels.length)
	                DebugLog.sfxTrack = DebugLog.soundLevels[configValue65Second];
	        }

	 }
	 
	 /**
	  * Returns false when the resource is missing or any line or value fails to parse.
	  */
	 static boolean loadConfig()
	 {
		 return readConfigFile();
	 }
	
	/**
	 * Reads the resource one byte at a time, building a line until each newline and storing it
	 * whole under the integer before its first comma. Only a newline ends a line, so a last line
	 * without one is not stored. Any exception closes the stream and returns false.
	 */
	static boolean readConfigFile()
	{ 
		boolean status;
			int c;
			StringBuffer strBuf;
			String strLine;
			InputStream stream;
			int commaPos;
			int key;
		    try
		    {
		    	stream = J2MEProxy.openResource("/boxal.inf");
		        if (stream != null)
		        {
		        	try {
		        		//read as bytes, accumulate to String:
		        		strBuf = new StringBuffer();
		        		configTable = new Hashtable();
		        		while ((c = stream.read()) != -1)
		        		{
		        			// Each byte becomes one char, so the file is read as single-byte text.
		        			char ch = (char) c;
		        			if (ch == '\n')
		        			{//line terminator
		        				strLine = strBuf.toString();
		        				//put string to hash table
		        				commaPos = strLine.indexOf(44);
		        				// Without a comma the last character is dropped before parsing,
		        				// which removes the carriage return of a line such as "12\r".
		        				if (commaPos == -1)
		        				{
		        					commaPos = strLine.length()-1;
		        				}
		        				// A blank line gives substring(0, -1) and a non-numeric key fails
		        				// parseInt; either throws and ends the load with false. A repeated
		        				// key replaces the earlier line.
		        				key = Integer.parseInt(strLine.substring(0, commaPos));
		        				configTable.put(new Integer(key), strLine);
		        				//clear buffer
		        				strBuf.delete(0, strBuf.length());
		        			}
		        			else strBuf.append(ch);
		        		}
		        		stream.close();
		        		
		        		
		        		loadConfigValues();
		        		// After this readFlag, readIntConfig and readConfigString see no table and
		        		// return their defaults: false (true for key 111), -999 and null.
		        		configTable = null;
		        		
		        		status = true;
					} catch (Exception e) {
						System.out.println(e.toString());
						// If this close throws, the outer catch still returns false.
						stream.close();
						status = false;
					}
		            
		            
		        }
		        else
		        {
		        	System.out.println("no stream");
		        	status = false;
		        }
		    }
		    catch(Exception ioe)
		    {
			System.out.println(ioe.toString());
		    	status = false;
		    }
		    
		    return status;
	}
	
	
	/**
	 * Also called by the constructor when loading fails; with every option false it then only sets
	 * stopped, which keeps startApp and pauseApp from reaching the canvas.
	 */
	@Override
	public void destroyApp(boolean unconditional) {
		stopped = true;
        // The record store is closed only when key 103 part 1 is 2 and a store name exists; errors
        // from closing are ignored.
        if ((configFlag103) && (configValue103 == 2) && (BoxALCanvas.storeName != null))
        {
            try
            {
                instance.closeRecordStore(BoxALCanvas.storeName);
            }
            catch (Exception exception) {}
        }
	}

    
    /**
     * Resumes the canvas only when DebugLog.resumeEnabled is set, the midlet is not stopped, the
     * canvas exists and key 11 has no line.
     */
    @Override
    public void startApp()
    {
    	if (DebugLog.resumeEnabled)
        {
            if ((!stopped) && (BoxALCanvas.instance != null))
            {
                if(!configFlag11)
                	BoxALCanvas.instance.handleResume(true);
            }
        }
    }
    
    /**
     * Does not return null: a missing property becomes "NULL from " plus its name, which
     * detectPlatform then tests like any other text.
     */
    String getSystemProperty(String name)
    {
    	String prop;
        prop = J2MEProxy.getProperty(name);
        if (prop == null)
        {
        	prop = "NULL from " + name;
        }
        return prop;
    }

    /**
     * Pauses the game under the same conditions as startApp, and also only when
     * DebugLog.sessionPaused is false.
     */
    @Override
    public void pauseApp() {
    	if (DebugLog.resumeEnabled)
        {
            if ((!DebugLog.sessionPaused) && (!stopped) && (BoxALCanvas.instance != null) && (!(configFlag11)))
                BoxALCanvas.instance.pauseGame();
        }
        
        // Runs whether or not resume handling is enabled.
        if (stopSoundInPause)
        {
        	DebugLog.flush();
        }
    }
}
