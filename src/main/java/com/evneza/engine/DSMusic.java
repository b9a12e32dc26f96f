package com.evneza.engine;

import android.media.MediaPlayer;

import java.io.FileDescriptor;

/**
 * State of one track. The descriptor, offset and length locate the track inside its asset file.
 */
public class DSMusic {
    String          name;
    MediaPlayer     player;
    FileDescriptor  descriptor;
    long            offset;
    long            length;
    boolean         paused;
    long            pausedPos;
}
