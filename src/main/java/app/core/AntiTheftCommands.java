package app.core;

/**
 * Interface for remote anti-theft command operations.
 */
public interface AntiTheftCommands {

    /**
     * Sends the wipe command.
     */
    void sendWipeCommand(String replyAddr, String adminId, String lockKey);

    /**
     * Check if remote anti-theft is currently active.
     */
    boolean isActive();

    /**
     * Set remote anti-theft state.
     */
    void setActive(boolean active);
}
