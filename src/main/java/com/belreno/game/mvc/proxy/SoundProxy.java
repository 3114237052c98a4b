/*
 * Plays looping background music and one-shot sound effects from assets loaded through
 * AssetsProxy. Music and sound have separate volumes, and both start at zero, so nothing is heard
 * until a volume is set. The constructor queues all four assets. setMusic swaps the single current
 * track, and updateVolume decides whether that track plays or pauses.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import com.drataro.mvc.patterns.proxy.Proxy;

//-----------------------------------------------------------------------

public class SoundProxy extends Proxy
{
//-----------------------------------------------------------------------

    public static final String NAME = "SoundProxy";

    private static final String MUSIC_MAIN = "music/Butterfly_Tea_-_Andoria_Main_title.mp3";
    private static final String MUSIC_BATTLE = "music/march_warrior.mp3";

    private static final String SOUND_WIN = "sound/fanfar8.mp3";
    private static final String OPEN_CHEST = "sound/heal5.mp3";
        
    private float musicVolume = 0f;
    private float soundVolume = 0f;
    
    private Music currentMusic;
    private String currentMusicFile;

//-----------------------------------------------------------------------

    public SoundProxy()
    {
        super(NAME);
        
        loadMusic();
    }
    
//-----------------------------------------------------------------------

    public void loadMusic()
    {
        AssetsProxy assets = (AssetsProxy)facade.retrieveProxy("AssetsProxy");
        
        assets.load(MUSIC_MAIN, Music.class);
        assets.load(MUSIC_BATTLE, Music.class);
        
        assets.load(SOUND_WIN, Sound.class);
        assets.load(OPEN_CHEST, Sound.class);
    }
    
    public void setMusicVolume(float volume)
    {
        // Repeated calls with the same value do nothing, so an unchanged setting never restarts or
        // re-pauses the track.
        if (musicVolume != volume)
        {
            musicVolume = volume;
            updateVolume();
        }
    }
    
    public void setSoundVolume(float volume)
    {
        // Only affects effects played after this call; sounds already playing keep the volume they
        // started with.
        soundVolume = volume;
    }
    
    public void playBattleMusic()
    {
        setMusic(MUSIC_BATTLE);
    }
    
    public void playMainMusic()
    {
        setMusic(MUSIC_MAIN);
    }
    
    public void playSoundWin()
    {
        playSound(SOUND_WIN);
    }
    
    public void playOpenChest()
    {
        playSound(OPEN_CHEST);
    }
    
    public void playSound(String file)
    {
        // Effects are skipped while muted and while the asset is still loading, instead of waiting
        // for it.
        if (soundVolume <= 0f) return;
        AssetsProxy assets = (AssetsProxy)facade.retrieveProxy("AssetsProxy");
        if (!assets.isLoaded(file)) return;
        Sound sound = assets.get(file, Sound.class);
        sound.play(soundVolume);
    }
    
    private void setMusic(String file)
    {
        // Requesting the track that is already current leaves it playing from where it is.
        if (file.equals(currentMusicFile)) return;
        currentMusicFile = file;
        
        //находим файл
        AssetsProxy assets = (AssetsProxy)facade.retrieveProxy("AssetsProxy");
        Music m = assets.get(currentMusicFile, Music.class);
        m.setLooping(true);
        
        //останавливаем предыдущий
        if (currentMusic != null)
        {
            // Only one track plays at a time: the old one is stopped before the new one becomes
            // current.
            currentMusic.stop();
        }
        currentMusic = m;
        
        //запускаем тект
        updateVolume();
    }
    
    private void updateVolume()
    {
        if (currentMusic != null)
        {
            // A zero volume pauses a playing track. In every other case the volume is set and play
            // is called, which also resumes a track that was paused earlier.
            if ((musicVolume == 0) && currentMusic.isPlaying())
            {
                currentMusic.pause();
            }
            else 
            {
                currentMusic.setVolume(musicVolume);
                currentMusic.play();
            }
        }
    }
    
    
//-----------------------------------------------------------------------
}//class
//-----------------------------------------------------------------------
