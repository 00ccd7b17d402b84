/*
 * Stand-in for the Nokia UI API's Sound, the handset's tone speaker (a device, served by no
 * registry): play writes the tone it would sound, its frequency and length, as one line on
 * standard output.
 */
package com.nokia.mid.sound;

public class Sound
{
    private final int freq;
    private final long duration;

    public Sound(final int freq, final long duration)
    {
        this.freq = freq;
        this.duration = duration;
    }

    /**
     * This stub ignores loops and prints one line; the Nokia Sound sounds the tone on the speaker,
     * loops times.
     */
    public void play(final int loops)
    {
        System.out.println(new StringBuffer().append("tone ").append(freq).append(" Hz ").append(duration).append(" ms").toString());
    }

    public void stop()
    {
    }
}
