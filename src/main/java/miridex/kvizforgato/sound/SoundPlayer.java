package miridex.kvizforgato.sound;

/**
 * Screens that play sound effects; each plays nothing while sound is switched off.
 */
public interface SoundPlayer
{
    void playSound(SoundManager.SoundType type);
}
