/*
 * Central music control: a lazily built singleton owns a background player, a secondary player and
 * a queue-driven iPodPlayer, and playState picks which of them plays. A fourth slot holds an
 * outgoing secondary player while it fades. Changing state crossfades: the old player fades out,
 * the new one is started and faded in. Whether music may play comes from soundEnabled, which
 * combines a stored preference, the exclusive flag and music from other apps. syncMusicSettings
 * and checkAudioStatus bring playback in line with that. Static queries turn MediaStore albums,
 * playlists and songs into SongCollection objects whose tracks load lazily.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageLoader;

import java.util.ArrayList;

public class MusicController {
  /**
   * Returns one AlbumInfo per album row, in album_key order, with no tracks loaded yet; a null or
   * empty cursor yields an empty list, and the cursor is closed in both cases.
   */
  public static ArrayList<SongCollection> albums() {
    Uri Uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    String[] Proj = {"_id", MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                     MediaStore.Audio.Albums.ALBUM_KEY};
    ArrayList<SongCollection> tmpCollection = new ArrayList<SongCollection>();

    Cursor cur = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getContentResolver().query(Uri, Proj, null, null, "album_key");
    if (cur != null && cur.getCount() > 0) {
      cur.moveToFirst();
      do {
        // _id, ALBUM, ARTIST, ALBUM_KEY
        SongCollection ci = new AlbumInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3));
        tmpCollection.add(ci);
      } while (cur.moveToNext());
    }
    if (cur != null) {
      cur.close();
    }
    return tmpCollection;
  }

  /**
   * kDefaultExclusiveAudio must be set before construction because the no-argument constructor
   * reads it; later calls return the same object and never re-evaluate the flag.
   */
  public static MusicController instance() {
    if (instance == null) {
      if (RootAppBase.NIGHTCLUB_STORY())
        kDefaultExclusiveAudio = true; // nightclub turn on exclusive audio by default
      else
        kDefaultExclusiveAudio = false; // regular farm games don't have exclusive audio by default
      instance = new MusicController();
    }
    return instance;
  }

  /**
   * Reports true when the system says music is active and this controller's playing flag is clear.
   * If the singleton does not exist yet, any active music counts as another app's.
   */
  public static boolean otherAudioPlaying() {
    AudioManager audioManager = (AudioManager) ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getSystemService(Context.AUDIO_SERVICE);
    boolean selfPlaying = MusicController.instance != null && MusicController.instance.playing;
    return !selfPlaying && audioManager.isMusicActive();
  }

  /**
   * Returns one PlaylistInfo per playlist, ordered by name; its members are queried only when its
   * songs are first requested.
   */
  public static ArrayList<SongCollection> playlists() {
    Uri Uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    String[] Proj = {"_id", MediaStore.Audio.Playlists.NAME};
    ArrayList<SongCollection> tmpCollection = new ArrayList<SongCollection>();

    Cursor cur = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getContentResolver().query(Uri, Proj, null, null, "name");
    if (cur != null && cur.getCount() > 0) {
      cur.moveToFirst();
      do {
        // _id, Name
        SongCollection ci = new PlaylistInfo(cur.getLong(0), cur.getString(1));
        tmpCollection.add(ci);
      } while (cur.moveToNext());
    }
    if (cur != null) {
      cur.close();
    }
    return tmpCollection;
  }

  /**
   * Wraps every track as its own SingleSongCollection, sorted by title_key, with track number 0
   * because the query does not fetch the track column.
   */
  public static ArrayList<SongCollection> songs() {
    Uri Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String[] Proj = {"_id", "artist", "album", "album_id", "title"};
    ArrayList<SongCollection> tmpCollection = new ArrayList<SongCollection>();

    Cursor cur = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getContentResolver().query(Uri, Proj, null, null,
        "title_key");
    if (cur != null && cur.getCount() > 0) {
      cur.moveToFirst();
      do {
        // _id, artist, album, album_id, title
        SongInfo ci = new SongInfo(cur.getLong(0), //audioId
                                   cur.getString(1), //artist
                                   cur.getString(2), //album
                                   cur.getLong(3),   //albumId
                                   cur.getString(4), //title
                                   0);               //trackNumber
        SingleSongCollection songCollection = new SingleSongCollection(ci);
        tmpCollection.add(songCollection);
      } while (cur.moveToNext());
    }
    if (cur != null) {
      cur.close();
    }
    return tmpCollection;
  }

  /**
   * This detects other audio from the current player's own state rather than the playing flag. It
   * acts only when that result disagrees with soundEnabled. Example: not exclusive, preference on,
   * another app stops its music; otherPlaying becomes false and soundEnabled becomes true.
   * Settings are re-synced, which restarts playback, and the game-loop entry named after this
   * method is removed. When the two values match, nothing happens.
   */
  public void checkAudioStatus() {
    AudioManager audioManager = (AudioManager) ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getSystemService(Context.AUDIO_SERVICE);
    S8MediaPlayer currentPlayer = this.getCurrentPlayer();
    // music is active while our own player is not playing
    boolean otherPlaying = !(currentPlayer != null && currentPlayer.playing()) && audioManager.isMusicActive();
    if (otherPlaying != soundEnabled()) {
      syncMusicSettings();
      if (!otherPlaying) {
        GameController.instance().removeGameLoopTimerSelector("MusicController.checkAudioStatus()");
      }
    }
  }

  /**
   * None maps to null; every other state maps to a player created in the constructor.
   */
  protected S8MediaPlayer getCurrentPlayer() {
    switch (this.playState) {
      case Background:
        return this.bgMusicAudioPlayer;
      case Secondary:
        return this.secondaryAudioPlayer;
      case Ipod:
        return this.iPodPlayer;
      default:
        return null;
    }
  }

/**
 * handler Method
 * @param deltaTime time elapsed since last frame
 */
  public void handleFrame(double deltaTime) {
    // Every player gets the frame time so that running fades progress; temporaryAudioPlayer stays
    // null until setSecondary has swapped players at least once.
    this.bgMusicAudioPlayer.handleFrame(deltaTime);
    this.secondaryAudioPlayer.handleFrame(deltaTime);

    if (temporaryAudioPlayer != null)
      this.temporaryAudioPlayer.handleFrame(deltaTime);
    this.iPodPlayer.handleFrame(deltaTime);
  }

  /**
   * The delegate is only notified when one is set; album art is loaded from the media provider on
   * every change.
   */
  public void ipodItemHasChanged(SongInfo sinfo) {
    if (this.songChangeDelegate != null) {
      String title = sinfo.title;
      String artist = sinfo.artist;
      BitmapDrawable artworkImage = sinfo.getAlbumArt();
      this.songChangeDelegate.songHasChanged(title, artist, artworkImage);
    }
  }

  public enum PlayState {
    None, Background, Secondary, Ipod
  }

  public PlayState playState() {
    return this.playState;
  }

  /**
   * Stops and releases the background, secondary and iPodPlayer players, clears the playing flag,
   * and returns audio focus only in exclusive mode, where focus was requested.
   */
  public void releaseResource() {
    S8MediaPlayer[] players = { this.bgMusicAudioPlayer, this.secondaryAudioPlayer, this.iPodPlayer };
    for(S8MediaPlayer player : players) {
      if(player != null) {
        player.stop();
        player.release();
      }
    }
    playing = false;

    if (exclusive && audioFocusHelper != null)
      audioFocusHelper.abandonFocus();
  }

/**
 * simple Getter
 * @return secondary resource id
 */
  public final int secondaryResourceId() {
    return this.secondaryResourceId;
  }

  /**
   * PlayState.None is reserved for "nothing chosen yet" and is rejected with a log entry; asking
   * for the current state is a no-op.
   */
  public void setPlayState(PlayState pState) {
    if (pState == PlayState.None) {
      Log.d("Storm8", "PlayState.None is not valid state to be used outside");
      return;
    }

    if (this.playState != pState) {
      // fade out old
      S8MediaPlayer playerToFadeOut = this.getCurrentPlayer();
      if (playerToFadeOut != null)
        playerToFadeOut.fadeOutIn(kFadeTime);

      // switch
      this.playState = pState;

      // fade in new
      S8MediaPlayer playerToFadeIn = this.getCurrentPlayer();
      // play() selects the new state's player, since playState has already been switched; it
      // starts nothing when sound is disabled, but the fade-in is still requested.
      if (playerToFadeIn != null) {
        this.play();
        playerToFadeIn.fadeInIn(kFadeTime);
      }
    }
  }

/**
 * Setter
 */
  public void setSecondary(int rsrcId) {
    this.secondaryResourceId = rsrcId;

    // While the secondary state is audible, the old player is parked in temporaryAudioPlayer so
    // handleFrame keeps driving its fade-out while the new one fades in.
    if (this.playState == PlayState.Secondary) {
      S8ResourceMediaPlayer newPlayer = new S8ResourceMediaPlayer(rsrcId);
      this.temporaryAudioPlayer = this.secondaryAudioPlayer;
      this.secondaryAudioPlayer = newPlayer;

      this.temporaryAudioPlayer.fadeOutIn(kFadeTime);

      this.play();
      this.secondaryAudioPlayer.fadeInIn(kFadeTime);
    } else {
      // Otherwise the existing secondary player is stopped, ignoring any exception from stop, and
      // reloaded with the new resource so it is ready for a later switch to Secondary.
      if (this.secondaryAudioPlayer.playing()) {
        try {
          this.secondaryAudioPlayer.stop();
        } catch(Exception e) {}
      }
      this.secondaryAudioPlayer.setDataSource(this.secondaryResourceId);
    }
  }

/**
 * Setter
 */
  public void setShuffle(boolean shuffleState) {
    // The value is stored under the same key the constructor reads, so the shuffle setting
    // survives restarts; commit writes it synchronously.
    this.iPodPlayer.setShuffle(shuffleState);

    SharedPreferences preferences = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("ipod_shuffle", shuffleState);
    editor.commit();
  }

/**
 * Setter
 */
  public void setSongCollection(SongCollection songCollection) {
    // equals compares only name and secondaryName, so a collection with the same names as the last
    // one is not queued again. Example: two SingleSongCollections with the same title and artist
    // count as the same.
    if (lastCollection != null && lastCollection.equals(songCollection)) {
      // same collection, don't set
    } else {
      // A queue change while iPodPlayer is audible restarts it on the new queue; otherwise the
      // queue is replaced silently and used on the next play.
      if (this.playState == PlayState.Ipod && playing) {
        // changing the queue while we are still playing (from ipod)
        this.iPodPlayer.stop();
        this.iPodPlayer.setQueue(songCollection);
        this.iPodPlayer.play();
      } else {
        // either not playing or a non-ipod state. so just put the songs in the list
        this.iPodPlayer.setQueue(songCollection);
      }
    }

    // Recorded even when skipped, so the next call compares against this collection.
    this.lastCollection = songCollection;
  }

/**
 * simple Getter
 */
  public boolean shuffle() {
    return this.iPodPlayer.shuffle();
  }

  /**
   * The stored preference defaults to on. Exclusive mode returns it as is. Otherwise it is further
   * vetoed by other apps' music: preference on plus another app playing gives false.
   */
  public boolean soundEnabled() {
    SharedPreferences preferences = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getPreferences();
    boolean soundEnabled = preferences.getBoolean("isMusicSoundEnabled", true);
    if (this.exclusive) {
      return soundEnabled;
    } else {
      if (soundEnabled) {
        if (otherAudioPlaying()) {
          return false;
        }
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Only playback stops; playState, audio focus and the players themselves are kept, so play() can
   * resume later.
   */
  public void stop() {
    if (this.bgMusicAudioPlayer != null) {
      this.bgMusicAudioPlayer.stop();
    }
    if (this.secondaryAudioPlayer != null) {
      this.secondaryAudioPlayer.stop();
    }
    if (this.iPodPlayer != null) {
      this.iPodPlayer.stop();
    }
    playing = false;
  }

  public void syncMusicSettings() {
    boolean enabled = soundEnabled();
    // Before loading finishes, the preference alone decides. Afterwards, music also needs the game
    // running and the screen on.
    if ((!RootAppBase.hasLoaded && enabled)
        || (RootAppBase.hasLoaded && !GameController.instance().isGameStopped() &&
            !GameController.instance().isScreenOff() && enabled)) {
      if (exclusive && audioFocusHelper != null)
        audioFocusHelper.requestFocus();

      play();
    } else {
      // The local variable shadows the field, hence this.playing below. If pause throws, the
      // exception is swallowed and the flag stays set.
      S8MediaPlayer playing = getCurrentPlayer();
      if (null != playing && playing.playing()) {
        try {
          playing.pause();
          this.playing = false;
        } catch(Exception e) {
          // do nothing
        }
      }
    }
  }



  public void play() {
    if (soundEnabled()) {
      // The first play with no state chosen defaults to the background player, so currentPlayer is
      // never null below.
      if (this.playState == PlayState.None) {
        this.playState = PlayState.Background;
      }

      S8MediaPlayer currentPlayer = this.getCurrentPlayer();
      currentPlayer.play();
      this.playing = true;
    }
  }

  public interface SongChangeDelegate {
    void songHasChanged(String songname, String artistname, BitmapDrawable thumbnail);
  }

  public boolean loadPlaylistFromDisk() {
    return false;
  }

  public void savePlaylistToDisk() {
  }

  /**
   * Same key that setShuffle writes.
   */
  static private final String kUserDefaultsShuffleKey = "ipod_shuffle";
  static private final int kDefaultMusicFile = ResourceHelper.getRaw("farm_2r1");
  /**
   * Duration passed to every fadeOutIn and fadeInIn call.
   */
  static private final float kFadeTime = 3.5f;

  /**
   * Written by instance() just before the singleton is built and read by the no-argument
   * constructor.
   */
  static private boolean kDefaultExclusiveAudio;

  static private MusicController instance;

  /**
   * When set, soundEnabled ignores other apps' music and audio focus is requested and abandoned.
   */
  protected boolean exclusive;

  /**
   * Set by play and cleared by stop, pause or release; otherAudioPlaying uses it to tell this
   * app's music from others'.
   */
  protected boolean playing;

  private PlayState playState = PlayState.None;

  private S8ResourceMediaPlayer bgMusicAudioPlayer;
  private S8iPodMediaPlayer iPodPlayer;
  private S8ResourceMediaPlayer secondaryAudioPlayer;
  /**
   * Holds the outgoing secondary player during a crossfade; each new swap replaces it.
   */
  private S8ResourceMediaPlayer temporaryAudioPlayer;
  private AudioFocusHelper audioFocusHelper;

  public SongCollection lastCollection;

  protected int secondaryResourceId;

  public SongChangeDelegate songChangeDelegate;

  protected MusicController() {
    this(kDefaultMusicFile, kDefaultExclusiveAudio);
  }

  protected MusicController(int musicPath, boolean exclusive) {
    super();

    this.exclusive = exclusive;

    Context context = (RootAppBase)ConfigManager.instance().getValue("AppBase");
    this.audioFocusHelper = new AudioFocusHelper(context.getApplicationContext());
    // The short-circuit means soundEnabled runs here only in exclusive mode, where it reads the
    // preference alone.
    if (this.exclusive && this.soundEnabled() && this.audioFocusHelper != null) {
      this.audioFocusHelper.requestFocus();
    }


    this.bgMusicAudioPlayer = new S8ResourceMediaPlayer(musicPath);

    // Created without a resource; setSecondary supplies one.
    this.secondaryAudioPlayer = new S8ResourceMediaPlayer();

    this.iPodPlayer =  new S8iPodMediaPlayer();
    // Shuffle is restored from preferences, defaulting to off.
    this.iPodPlayer.setShuffle(((RootAppBase)ConfigManager.instance().getValue("AppBase")).getPreferences().getBoolean(kUserDefaultsShuffleKey, false));
  }

  public static class SongInfo implements Comparable<SongInfo> {
    public String artist;
    public String album;
    public long   albumId;
    public String title;
    public long   trackNumber;
    public long   audioId;

//TODO: CACHE!
    public BitmapDrawable getAlbumArt() {
      Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
      Uri albumartUri = ContentUris.withAppendedId(sArtworkUri, albumId);
      return ImageLoader.createBitmapDrawableFromUri(albumartUri);
    }

    public SongInfo(long audioId, String artist, String album, long albumId, String title, long trackNumber) {
      this.audioId = audioId;
      this.artist = artist;
      this.album = album;
      this.albumId = albumId;
      this.title = title;
      this.trackNumber = trackNumber;
    }

    /**
     * Orders by ascending track number via the difference, e.g. track 3 against track 7 gives -4.
     */
    public int compareTo(SongInfo other) {
      return (int) (this.trackNumber - other.trackNumber);
    }
  };

  static public class SongCollection {
    public String name;
    public String secondaryName;
    protected ArrayList<SongInfo> songs;

    /**
     * Uses the first song's art; getSongs may trigger a subclass's lazy query, and an empty or
     * missing list gives null.
     */
    public BitmapDrawable getAlbumArt() {
      if (getSongs() != null && !getSongs().isEmpty())
        return getSongs().get(0).getAlbumArt();
      return null;
    }

    public ArrayList<SongInfo> getSongs() {
      return songs;
    };

    SongCollection(String name, String secondaryName, ArrayList<SongInfo> songs) {
      this.name = name;
      this.secondaryName = secondaryName;
      this.songs = songs;
    }

    /**
     * Equality is null-safe on both names; the song lists are ignored.
     */
    public boolean equals(Object other) {
      if (other instanceof SongCollection) {
        SongCollection sc = (SongCollection) other;
        if ((this.name == null && sc.name == null) || (this.name != null && this.name.equals(sc.name))) {
          if ((this.secondaryName == null && sc.secondaryName == null) || (this.secondaryName != null && this.secondaryName.equals(sc.secondaryName))) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * True only with at least one song; for albums and playlists this runs the lazy query.
     */
    public boolean isValid() {
      return getSongs() != null && !getSongs().isEmpty();
    }
  }

  public static class SingleSongCollection extends SongCollection {
    public SingleSongCollection(SongInfo si) {
      // The title becomes the name and the artist the secondary name, so equality matches on title
      // plus artist.
      super(si.title, si.artist, new ArrayList<SongInfo>(1));
      songs.add(si);
    }
  }

  static public class AlbumInfo extends SongCollection {
    public long id;
    public String albumKey;

    public AlbumInfo(long id, String name, String secondaryName, String albumKey) {
      super(name, secondaryName, null);
      this.id = id;
      this.albumKey = albumKey;
    }

    /**
     * Runs the query once. An empty result leaves a non-null empty list, so it is never
     * re-queried; tracks come back in ascending track order.
     */
    public ArrayList<SongInfo> getSongs() {
      if (songs == null) {
        songs = new ArrayList<SongInfo>();
        Uri Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] Proj = {"_id", "artist", "album", "album_id", "title", "track"};
        String Where = "album_id="+id;
        Cursor cur = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getContentResolver().query(Uri, Proj, Where, null, "track ASC");
        if (cur != null && cur.getCount() > 0) {
          cur.moveToFirst();
          do {
            // _id, artist, album, album_id, title, track
            SongInfo si = new SongInfo(cur.getLong(0), //audioId
                cur.getString(1), //artist
                cur.getString(2), //album
                cur.getLong(3),   //albumId
                cur.getString(4), //title
                cur.getLong(5));  //trackNumber
            songs.add(si);
          } while (cur.moveToNext());
        }
        if (cur != null) {
          cur.close();
        }
      }
      return songs;
    }
  }

  static public class PlaylistInfo extends SongCollection {
    private long id;

    public PlaylistInfo(long id, String name) {
      super(name, null, null);
      this.id = id;
    }

    /**
     * Reads audio_id rather than the member row's own _id. Only rows flagged as music are kept, in
     * the playlist's play order. The list is cached after the first call.
     */
    public ArrayList<SongInfo> getSongs() {
      if (songs == null) {
        Uri Uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        songs = new ArrayList<SongInfo>();
        String[] Proj = {"audio_id", "artist", "album", "album_id", "title"};
        Cursor cur = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getContentResolver().query(Uri,
            Proj,
            "is_music != 0",
            null,
            "play_order");
        if (cur != null && cur.getCount() > 0) {
          cur.moveToFirst();
          do {
            // audio_id, artist, album, album_id, title
            SongInfo si = new SongInfo(cur.getLong(0), //audioId
                cur.getString(1), //artist
                cur.getString(2), //album
                cur.getLong(3),   //albumId
                cur.getString(4), //title
                0);               //trackNumber
            songs.add(si);
          } while (cur.moveToNext());
        }
        if (cur != null) {
          cur.close();
        }
      }
      return songs;
    }

  }
}
