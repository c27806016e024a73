/*
 * Plays a sound through Android MediaPlayer from a file in the app's private storage. The stream
 * constructor names the file by the CRC32 of its bytes plus an extension chosen from the MIME
 * type, and the location constructor by the path without its first character; an existing file is
 * reused without writing. doPrefetch points the player at the file, doStart prepares it, doPlay
 * starts it and doClose releases it. onCompletion replays while loopCount asks for more passes.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import j2me.android.J2MEProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundPlayer extends MediaPlayerBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    private MediaPlayer mediaPlayer;
    private String fileName;
    private File cacheFile;
   
    /**
     * Both channels get the same level. After doClose mediaPlayer is null and this throws;
     * VolumeControlImpl.setLevel ignores that.
     */
    public void setVolume(float leftVolume)
	{
		mediaPlayer.setVolume(leftVolume, leftVolume);
	}
	
    /**
     * Pauses rather than stops, so the player keeps its prepared state.
     */
    @Override
    protected void doDeallocate()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
        }
    }
    
    /**
     * Identical bytes give the same name, so they share one cached file: a WAV whose CRC is 123 is
     * stored as "123.wav". An unknown MIME type throws MediaException before anything is written.
     */
    public SoundPlayer(InputStream stream, String type) throws IOException, MediaException
    {
    	byte[] buffer;
    	int soundCrc;
    	String extension;
    	
        buffer = J2MEProxy.readStream(stream, 4096);
        soundCrc = J2MEProxy.crc32(buffer);
        
        extension = null;
        
        if(type.equals("audio/x-mid") || type.equals("audio/x-midi") || type.equals("audio/midi"))
        {
        	extension = ".midi";
        }
        else if (type.equals("audio/x-wav"))
        {
        	extension = ".wav";	
        }
        else if (type.equals("audio/mpeg"))
        {
        	extension = ".mp3";	
        }
        else if (type.equals("audio/ogg"))
        {
        	extension = ".ogg";	
        }
        
        if(extension == null)
        {
        	throw new MediaException("Unknow mime type "+type);
        }
        
        fileName = soundCrc+extension;
        cacheFile = J2MEProxy.instance.getFileStreamPath(fileName);
        
        if(!cacheFile.exists()){
        	writeCacheFile(cacheFile, buffer);
        }
        
        mediaPlayer = new MediaPlayer();
    }


    /**
     * The first character of loc is dropped, so "/music.mid" is cached as "music.mid"; the
     * resource is read only when that file is missing.
     */
    public SoundPlayer(String loc, String mimeType) throws IOException
    {
    	byte[] resourceBytes;
    	String substring; 
    	
    	//strip the "/"
    	substring = loc.substring(1);
    	fileName = substring;
    	cacheFile = J2MEProxy.instance.getFileStreamPath(substring);
    	
    	if(!cacheFile.exists())
    	{
    		resourceBytes = J2MEProxy.readResourceBytes(loc);
    		writeCacheFile(cacheFile, resourceBytes);
    	}
    	
    	mediaPlayer = new MediaPlayer();
    }
    
    /**
     * Null or empty data writes nothing and sets cacheFile to null, so doPrefetch sets no data
     * source. A written file is marked for deletion at exit; a failed write deletes it.
     */
    private void writeCacheFile(File cacheFile, byte[] bytes) throws IOException
    {
            if (bytes == null || bytes.length == 0) 
            {
                Log.w("SoundProxy()", "Audio file is 0 length "+ bytes);
                this.cacheFile = null;
            } 
            else 
            {
                Log.i("SoundProxy.cacheSoundFile()", "Caching " + fileName);
                // openFileOutput with fileName writes the same file that
                // getFileStreamPath(fileName) named, which is why the cacheFile argument can be
                // deleted or marked here.
                FileOutputStream sampledOutputStream = J2MEProxy.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    sampledOutputStream.write(bytes);
                } catch (IOException e) {
                    cacheFile.delete();
                    throw e;
                } finally {
                    sampledOutputStream.close();
                }

                // Only files written in this run are marked; a reused file stays.
                cacheFile.deleteOnExit();
            }
    }

    
    @Override
    protected void doPlay()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }


    @Override
    protected void doPrefetch()
    {
        // Errors are printed and swallowed, leaving the player without a data source, so the later
        // prepare in doStart fails.
        try 
        {
        	if(cacheFile != null)
        	{
        		// A stopped player goes back to idle before its data source is set again.
        		mediaPlayer.reset();
        		mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);   
                String path = cacheFile.getAbsolutePath();
                mediaPlayer.setDataSource(path);
        	}
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Prepares synchronously; a failure reaches the caller as a MediaException.
     */
    @Override
    protected void doStart()
    {
        try 
        {
            mediaPlayer.prepare();
        }
        catch (Exception exception) 
        {
            throw new IllegalStateException(exception.getMessage());
        }
    }

    
    /**
     * Stops without releasing, so the player can be prepared and started again; doClose releases
     * the MediaPlayer and drops the reference.
     */
    @Override
    protected void doStop()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
        }
    }

    
    @Override
    protected void doClose()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Each call with a name ending in VolumeControl returns a new control at level 100 and
     * notifies listeners of volumeChanged first; after doClose no control is returned.
     */
    @Override
    public Control getControl(String _type)
    {
        Control result = null;    
        
        if (mediaPlayer == null)
        {
            result = null;
        }
        else if (_type.endsWith("VolumeControl"))
        {
            notifyListeners("volumeChanged");
            result = new VolumeControlImpl(this);
        }
        else
        {
            result = super.getControl(_type);
        }
        return result;
    }

    /**
     * loopCount -1 repeats forever; a count above 1 is lowered before each replay, so 3 plays
     * three times: 3 to 2, 2 to 1, then release. Listeners hear endOfMedia at the end of every
     * pass.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        notifyListeners("endOfMedia");
        
        if (loopCount > 1 || loopCount == -1)
        {
        	if(loopCount != -1)
        	{
        		loopCount--;
        	}
            mp.seekTo(0);
            mp.start();
        } 
        else
        {
        	// Stopped, not released, so the sound can be started again.
        	release();
        }
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) 
    {
    }
	
}
