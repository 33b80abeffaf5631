package com.ralnoro.metadata.promotion;

/**<pre>
 * This interface is to be implemented by a client wanting to be alerted when important messages are written in the process of promotion.
 * The client may choose to print the message to a display, file, etc.
 * 
 *
 */
public interface MessageListener {

    /**
     * Display a message as the promotion engine progresses.
     * 
     * @param info String message to the client.
     */
    void displayMessage(String info);

}
