package net.rim.device.api.media;

/**
 * Constants for media key action events.
 */
public class MediaKeyListener
{
	/** 
	 * Flag for remote control action events to indicate the source of an event is a key press in the background.
	 */
	public static final int		SOURCE_BACKGROUND_KEY     = 0;
	/** 
	 * Flag for remote control action events to indicate the source of an event is a key press in the foreground.
	 */
	public static final int		SOURCE_FOREGROUND_KEY     = 0;
	/**
	 * Flag for Action Event to transmit for 'pause' button event Same value as MEDIA_ACTION_STOP
	 */
	public static final int		MEDIA_ACTION_PAUSE        = 0x0056;
	/**
	 * Flag for Action Event to transmit for 'stop' button event Same value as MEDIA_ACTION_PAUSE
	 */
	public static final int		MEDIA_ACTION_STOP         = 0x0056;
	/**
	 * Flag for Action Event to transmit for 'play/pause toggle' button event Same value as MEDIA_ACTION_UNPAUSE
	 */
	public static final int 	MEDIA_ACTION_PLAYPAUSE_TOGGLE   = 0x0055;
	/**
	 * Flag for Action Event to transmit for 'play' button event Same value as MEDIA_ACTION_PLAYPAUSE_TOGGLE
	 */
	public static final int		MEDIA_ACTION_PLAY         = 0x0055;
	/**
	 * Flag for Action Event to transmit for 'unpause' button event Same value as MEDIA_ACTION_PLAYPAUSE_TOGGLE
	 */
	public static final int		MEDIA_ACTION_UNPAUSE         = 0x0055;
	/**
	 * Flag for Action Event to transmit for volume up key event
	 */
	public static final int 	MEDIA_ACTION_VOLUME_UP    = 0x0018;
    /**
     * Flag for Action Event to transmit for volume down key event
     */
    public static final int     MEDIA_ACTION_VOLUME_DOWN  = 0x0019;
	/**
	 * Flag for Action Event to transmit for 'track next' button event
	 */
	public static final int		MEDIA_ACTION_NEXT_TRACK    = 0x0057;
	/**
	 * Flag for Action Event to transmit for 'track previous' button event
	 */
	public static final int		MEDIA_ACTION_PREV_TRACK    = 0x0058;
	/**
	 * Flag for Action Event to transmit for 'rewind' button event
	 */
	public static final int		MEDIA_ACTION_REWIND       = 0x0059;
	/**
	 * Flag for Action Event to transmit for 'fast forward' button event
	 */
	public static final int		MEDIA_ACTION_FAST_FORWARD      = 0x005A;
	/**
	 * Flag for Action Event to transmit for 'mute toggle' button event Same value as MEDIA_ACTION_UNMUTE
	 */
	public static final int 	MEDIA_ACTION_MUTE_TOGGLE   		= 0x005B;
	/**
	 * Flag for Action Event to transmit for 'mute' button event Same value as MEDIA_ACTION_MUTE_TOGGLE
	 */
	public static final int		MEDIA_ACTION_MUTE      	   		= 0x005B;
	/**
	 * Flag for Action Event to transmit for 'unmute' button event Same value as MEDIA_ACTION_MUTE_TOGGLE
	 */
	public static final int		MEDIA_ACTION_UNMUTE      		= 0x005B;
}
