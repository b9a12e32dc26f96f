package com.evneza.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;

/**
 * State of one track. The descriptor, offset and length locate the track inside its asset file;
 * asset holds that file open until musicFree.
 */
public class DSMusic {
    String          name;
    MediaPlayer     player;
    AssetFileDescriptor asset;
    FileDescriptor  descriptor;
    long            offset;
    long            length;
    boolean         paused;
    long            pausedPos;
}
