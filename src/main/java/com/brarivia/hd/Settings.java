package com.brarivia.hd;

import com.brarivia.hd.messages.UpdateMessage;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.server.UiError;
import com.brarivia.honeydew.web.DatabaseCatalog;
import com.brarivia.ui.ForegroundTask;
import com.brarivia.util.DeviceUtils;
import com.brarivia.util.OpenSslCryptor;
import com.brarivia.util.PlatformHelper;
import com.brarivia.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import net.rim.device.api.util.IntHashtable;
import net.rim.device.api.util.StringUtilities;

/**
 * Keep track of all settings for the app in one place
 * 
 */
public class Settings
{
  // Keys (0-9 are internal)
  private static int PIN = 1;
  /**
   * Each key's value type is fixed by its getter: String, Integer, Long or Boolean.
   */
  private static int AFTER_SYNC = 2;
  private static int LAST_SYNC = 3;
  private static int SHOW_INACTIVE = 4;

  // Once per hour sync
  public static final long AUTO_SYNC_INTERVAL = 3600000;

  // Actions to take after a sync
  public static final int AFTER_SYNC_NOTHING = 0;
  /**
   * These values are stored under AFTER_SYNC.
   */
  public static final int AFTER_SYNC_MARK_READ = 1;
  public static final int AFTER_SYNC_DELETE = 2;

  // How many milliseconds before the user gets a new message
  public static final long PASSWD_MSG_INTERVAL = 8000;

  // Goofy password messages to keep the user entertained
  public static String[] PASSWD_CALC_MSG =
      { "Please wait, performing one-time password encryption.",
          "This only happens one time, I swear.",
          "Sorry this is taking so long, let me sing you a song while you wait... Do be do be do...",
          "While this is running I'm going to grab lunch, BBL.",
          "Om nom nom nom nom nom...",
          "Ok, I'm back. Ugh... still going. On the plus side, your grocery list will be super secure.",
          "No one will know how much junk food you really eat.",
          "It seems you've exhausted my quips. Please wait while I finish calculating..." };

  // Keys 10 and up
  private static final int EMAIL_KEY = 10;
  private static final int DEVICE_ID_KEY = 11;
  private static final int COOKIE_KEY = 12;
  private static final int DEVICE_NAME_KEY = 13;
  private static final int PASSWORD_KEY = 14;
  private static final int IS_PAID_KEY = 15;
  private static final int REQUIRE_ENCRYPTION_KEY = 16;
  private static final int PUB_DATE = 17;
  private static final int DATABASE_CATALOG_KEY = 18;
  private static final int DATABASE_VERSION_KEY = 19;
  private static final int SYNC_INTERVAL_KEY = 20;
  private static final int SERVER_PASSWORD_KEY = 21;

  // Cached hash codes and crypto keys
  private static Hashtable passwordCache = new Hashtable();

  /**
   * Changes here only persist once save() hands them to the saver.
   */
  private IntHashtable table;
  private SaverLoader saver;

  /**
   * Create an object for accessing settings
   * 
   * @param saver the object that saves and loads settings
   * @param table the table containing the settings
   */
  public Settings(SaverLoader saver, IntHashtable table)
  {
    this.table = table;
    this.saver = saver;
  }

  public UiError.ActionFacilitator getActionFacilitator()
  {
    return saver.getActionFacilitator();
  }

  /**
   * Get the Sync PIN
   * 
   * @return the PIN
   */
  public String getSyncPin()
  {
    return (String)table.get(PIN);
  }

  /**
   * Set the Sync PIN
   * 
   * @param val the PIN to set
   */
  public void setSyncPin(String val)
  {
    table.put(PIN, val);
  }

  /**
   * @return the table
   */
  public IntHashtable getTable()
  {
    return table;
  }

  /**
   * Select the after sync action (delete or mark read)
   * 
   * @param def - Default value if a sync action is not found
   */
  public int getAfterSyncAction(int def)
  {
    Integer v = (Integer)table.get(AFTER_SYNC);
    // A missing value fails instanceof, so def is returned. A value of another type throws
    // ClassCastException on the cast.
    return v instanceof Integer ? v.intValue() : def;
  }

  /**
   * Set the after sync action (delete or mark read)
   * 
   * @param val AFTER_SYNC_DELETE or AFTER_SYNC_MARK_READ
   */
  public void setAfterSyncAction(int val)
  {
    table.put(AFTER_SYNC, new Integer(val));
  }

  /**
   * Does this instance need an auto sync?
   * 
   * @return true if a sync needs to occur
   */
  public boolean needAutoSync()
  {
    long last = getLastSync();
    // With no recorded sync, last is 0, so a sync is always due. For example, last = 1,000,000
    // becomes due after 4,600,000.
    return System.currentTimeMillis() > last + AUTO_SYNC_INTERVAL;
  }

  /**
   * @return the lastSync
   */
  public long getLastSync()
  {
    Long v = (Long)table.get(LAST_SYNC);
    return v instanceof Long ? v.longValue() : 0L;
  }

  /**
   * Record the current time as the last sync
   */
  public void setLastSync()
  {
    table.put(LAST_SYNC, new Long(System.currentTimeMillis()));
  }

  /**
   * Should be display items that have already been checked?
   * 
   * @param showEmpty true or false
   */
  public void setShowInactive(boolean showEmpty)
  {
    table.put(SHOW_INACTIVE, new Boolean(showEmpty));
  }

  /**
   * Should be display items that have already been checked?
   * 
   * @return true or false
   */
  public boolean getShowInactive()
  {
    Boolean b = (Boolean)table.get(SHOW_INACTIVE);

    return b == null ? false : b.booleanValue();
  }

  /**
   * Retrieve the previously calculated server password.
   * 
   * @return the server password or null if not found
   */
  public synchronized String getServerPassword()
  {
    // Null when unset or when the stored value is not a String.
    return getStringValue(SERVER_PASSWORD_KEY, null);
  }

  /**
   * Retrieve the previously calculated password as a byte array for storage purposes.
   * 
   * @return the stored password or null if not found
   */
  public byte[] getPassword()
  {
    byte[] retValue = null;
    String value = getStringValue(PASSWORD_KEY, null);

    if(value != null)
    {
      // The password is stored as a hex string, so the bytes are rebuilt here.
      retValue = Utilities.hexToBytes(value);
    }

    return retValue;
  }

  /**
   * Store the previously calculated password as a byte array for storage purposes.
   * 
   * @param password to store
   */
  public synchronized void setPassword(byte[] password, String serverPassword)
  {
    // Both values are stored or removed together, so one never exists without the other.
    if(password != null && serverPassword != null)
    {
      setStringValue(PASSWORD_KEY, Utilities.bytesToHex(password));
      setStringValue(SERVER_PASSWORD_KEY, serverPassword);
    }
    else
    {
      deleteValue(PASSWORD_KEY);
      deleteValue(SERVER_PASSWORD_KEY);
    }
  }

  private void deleteValue(int key)
  {
    table.remove(key);
  }

  /**
   * Retrieve a string value with assigned key and provide a default value
   * 
   * @param key - the assigned key
   * @param defVal - provided default value
   * @return the string value
   */
  private String getStringValue(int key, String defVal)
  {
    Object o = table.get(key);
    return o instanceof String ? (String)o : defVal;
  }

  /**
   * Store a string value and assign an associative key for later retrieval
   * 
   * @param key- assigned key
   * @param value - string value
   */
  private void setStringValue(int key, String value)
  {
    table.put(key, value);
  }

  /**
   * Store a long value and assign an associative key for later retrieval
   * 
   * @param key- assigned key
   * @param value - long value
   */
  private void setLongValue(int key, long value)
  {
    // Passing value + 1 as the default guarantees a mismatch when the key is absent, so the first
    // write always happens. For example, value 5 unset gives default 6, and 5 is put. A value that
    // is already stored is not written again.
    if(getLongValue(key, value + 1) != value)
    {
      table.put(key, new Long(value));
    }
  }

  /**
   * Retrieve a long value with assigned key and provide a default value
   * 
   * @param key - the assigned key
   * @param defVal - provided default value
   * @return the long value
   */
  private long getLongValue(int key, long defVal)
  {
    Object o = table.get(key);
    return o instanceof Long ? ((Long)o).longValue() : defVal;
  }

  /**
   * Store an integer value and assign an associative key for later retrieval
   * 
   * @param key- assigned key
   * @param value - integer value
   */
  private void setIntValue(int key, int value)
  {
    // Same scheme as setLongValue: value + 1 forces the first write.
    if(getIntValue(key, value + 1) != value)
    {
      table.put(key, new Integer(value));
    }
  }

  /**
   * Retrieve a int value with assigned key and provide a default value
   * 
   * @param key - the assigned key
   * @param defVal - provided default value
   * @return the int value
   */
  private int getIntValue(int key, int defVal)
  {
    Object o = table.get(key);
    return o instanceof Integer ? ((Integer)o).intValue() : defVal;
  }

  /**
   * @return the accountEmail
   */
  public String getEmail()
  {
    return getStringValue(EMAIL_KEY, null);
  }

  /**
   * @param email the accountEmail to set
   */
  public void setEmail(String email)
  {
    setStringValue(EMAIL_KEY, email);
  }

  /**
   * Get the device id associated with this device, or '-1' if not found
   * 
   * @return the device id
   */
  public int getDeviceId()
  {
    // Returns -1 when no id has been assigned.
    return getIntValue(DEVICE_ID_KEY, -1);
  }

  /**
   * Set the device id associated with this device
   * 
   * @param id the deviceId to set
   */
  public void setDeviceId(int id)
  {
    setIntValue(DEVICE_ID_KEY, id);
  }

  /**
   * @return the deviceName
   */
  public String getDeviceName()
  {
    // When unset, a new name is generated on every call and is not stored.
    return getStringValue(DEVICE_NAME_KEY, DeviceUtils.createDeviceName());
  }

  /**
   * @param name the deviceName to set
   */
  public void setDeviceName(String name)
  {
    setStringValue(DEVICE_NAME_KEY, name);
  }

  /**
   * Does this account have the paid version?
   * 
   * @return true if the account is paid
   */
  public boolean getIsPaid()
  {
    // Stored as an int, 1 or 0. Unset reads as false.
    return getIntValue(IS_PAID_KEY, 0) != 0;
  }

  /**
   * @param isPaid the isPaid to set
   */
  public void setIsPaid(boolean isPaid)
  {
    setIntValue(IS_PAID_KEY, isPaid ? 1 : 0);
  }

  /**
   * @return the requireEncryption
   */
  public boolean getRequireEncryption()
  {
    return getIntValue(REQUIRE_ENCRYPTION_KEY, 0) != 0;
  }

  /**
   * @param requireEncryption the requireEncryption to set
   */
  public void setRequireEncryption(boolean requireEncryption)
  {
    setIntValue(REQUIRE_ENCRYPTION_KEY, requireEncryption ? 1 : 0);
  }

  public void setPubDate(long pubDate)
  {
    setLongValue(PUB_DATE, pubDate);
  }

  public long getPubDate()
  {
    return getLongValue(PUB_DATE, 0);
  }

  public DatabaseCatalog getDatabaseCatalog()
  {
    // Unset yields a catalog built from the empty string.
    return new DatabaseCatalog(getStringValue(DATABASE_CATALOG_KEY, ""));
  }

  public void setDatabaseCatalog(DatabaseCatalog dbCat)
  {
    setStringValue(DATABASE_CATALOG_KEY, dbCat.toString());
  }

  public long getDatabaseVersion()
  {
    return getLongValue(DATABASE_VERSION_KEY, 0);
  }

  public void setDatabaseVersion(long version)
  {
    setLongValue(DATABASE_VERSION_KEY, version);
  }

  public int getSyncInterval()
  {
    // The default of 3600000 ms is one hour, the same as AUTO_SYNC_INTERVAL.
    return getIntValue(SYNC_INTERVAL_KEY, 3600000);
  }

  public void setSyncInterval(int millis)
  {
    setIntValue(SYNC_INTERVAL_KEY, millis);
  }

  /**
   * Calculate passwords on a background thread posting status updates to the UI as it chunks
   * through the steps
   * 
   */
  public static class PasswordCalculator extends ForegroundTask.ForegroundTaskImpl implements OpenSslCryptor.PBKDF2Listener
  {
    private long startTime;
    private int operation = 0;
    private int msg = 0;
    private String email, input;
    private PasswordCalculatorListener pcl;
    private PasswordContainer result;

    /**
     * Initialize the calculator
     */
    public PasswordCalculator(String email, String input, PasswordCalculatorListener pcl)
    {
      this.email = email;
      this.input = input;
      this.pcl = pcl;
    }

    public PasswordCalculator(String email, String input)
    {
      this(email, input, null);
    }

    public PasswordContainer getResult()
    {
      return result;
    }

    public void doAction()
    {
      // Holding the cache lock serializes calculations. A second request for the same email and
      // password then finds the cached result instead of deriving again.
      synchronized(passwordCache)
      {
        startTime = System.currentTimeMillis();
        PasswordContainer pc = new PasswordContainer(email, input, null, null);
        // The lookup matches on email and password only, because equals and hashCode ignore the
        // derived fields.
        pc = (PasswordContainer)passwordCache.get(pc);

        // An entry missing either derived value is recalculated.
        if(pc == null || pc.storagePassword == null || pc.serverPassword == null)
        {
          try
          {
            if(isCancelled())
            {
              return;
            }

            // Calculate the hash
            byte[] storedPassword = convertPasswordForStorage(email, input);

            // operation selects which half of the progress bar PBKDF2Update fills: 0 for the
            // storage key, 1 for the server key.
            operation = 1;
            if(isCancelled())
            {
              return;
            }

            // Create a server password
            String serverPassword = calculateServerPassword(email, storedPassword);

            // Cache encryption key for later and handle case of no data
            pc = new PasswordContainer(email, input, storedPassword, serverPassword);
            // The result is cached before the cancel check, so a cancelled run still saves the
            // finished derivation.
            passwordCache.put(pc, pc);
            if(isCancelled())
            {
              return;
            }
          }
          catch(Throwable e)
          {
            // Fall through and report whatever result is available
          }
        }

        // Cancelled runs return earlier and never reach here. After an exception, pc is the cached
        // entry found above or null.
        result = pc;
        if(pcl != null)
        {
          pcl.calculationComplete(pc);
        }
      }
    }

    private String calculateServerPassword(String email, byte[] storedPassword)
        throws UnsupportedEncodingException, OpenSslCryptor.VmCryptoException
    {
      // A second PBKDF2 pass over the stored key, salted with the trimmed lowercase email, with
      // 1000 iterations and 32 bytes. That gives 64 hex characters. A null input gives null.
      return storedPassword == null ? null : Utilities.bytesToHex(OpenSslCryptor.PBKDF2.deriveKey(
          storedPassword, email.trim().toLowerCase().getBytes("UTF-8"), 1000, 32, this));
    }

    private byte[] convertPasswordForStorage(String e, String p) throws UnsupportedEncodingException,
        OpenSslCryptor.VmCryptoException
    {
      byte[] retValue = null;
      // A null email or password yields null rather than throwing.
      if(e != null && p != null)
      {
        // The email is normalized so case and surrounding spaces do not change the derived key.
        String email = e.trim().toLowerCase();
        retValue =
            OpenSslCryptor.PBKDF2.deriveKey(p.getBytes("UTF-8"), email.getBytes("UTF-8"), 1000, 32,
                this);
      }

      return retValue;
    }

    /**
     * Progress runs across both passes. For example, with total 100 and the second pass at 40,
     * this shows 140 of 200. The message advances every 8 seconds and stays on the last entry.
     */
    public void PBKDF2Update(int done, int total)
    {
      long now = System.currentTimeMillis();
      if(now > startTime + PASSWD_MSG_INTERVAL)
      {
        msg = Math.min(PASSWD_CALC_MSG.length - 1, msg + 1);
        startTime = now;
      }

      updateSimple(PASSWD_CALC_MSG[msg], (operation * total) + done, total << 1);
    }
  }

  /**
   * Allow the caller to define a Listener for when the password has been created
   * 
   */
  public static interface PasswordCalculatorListener
  {
    /**
     * Called once the password has been created and cached behind the scenes
     * 
     * @param pc the calculated passwords
     */
    public void calculationComplete(PasswordContainer pc);
  }

  /**
   * Store both the password hash and password for cache keys
   * 
   */
  public static class PasswordContainer
  {
    public String email;
    public String password;
    public byte[] storagePassword;
    public String serverPassword;

    /**
     * Generate a password container for caching
     * 
     * @param email
     * @param password
     * @param storagePassword
     * @param serverPassword
     */
    public PasswordContainer(String email, String password, byte[] storagePassword,
        String serverPassword)
    {
      this.email = email;
      this.password = password;
      this.storagePassword = storagePassword;
      this.serverPassword = serverPassword;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
      // Must stay consistent with equals, which compares only email and password, so cache lookups
      // ignore the derived fields.
      return email.hashCode() + password.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
      boolean retValue = false;

      if(o instanceof PasswordContainer)
      {
        PasswordContainer pc = (PasswordContainer)o;
        retValue = StringUtilities.strEqual(email, pc.email)
            && StringUtilities.strEqual(password, pc.password);
      }

      return retValue;
    }
  }

  public void save()
  {
    saver.saveSettings();
  }

  public void saveDatabase()
  {
    saver.saveDatabase();
  }

  public void postUiMessage(UpdateMessage updateMessage)
  {
    saver.postUiMessage(updateMessage);
  }

  public boolean needsLoginInfo()
  {
    // Login is needed unless both the stored password and the email exist.
    return getPassword() == null || getEmail() == null;
  }

  public Database getDatabase()
  {
    return saver.getDatabase();
  }

  public PlatformHelper getPlatformHelper()
  {
    return saver.getPlatformHelper();
  }

  /**
   * Supplies persistence, the database and UI posting for Settings. Every delegating method here
   * forwards to it.
   */
  public static interface SaverLoader
  {

    /**
     * @return the UI thread action facilitator
     */
    public UiError.ActionFacilitator getActionFacilitator();

    public Database getDatabase();

    public void saveSettings();

    public void saveDatabase();

    public void postUiMessage(UpdateMessage updateMessage);

    public PlatformHelper getPlatformHelper();
  }
}
