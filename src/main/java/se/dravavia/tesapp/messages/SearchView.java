/*
 * RetryView that shows one message's fields as strings and offers a download button.
 */
package se.dravavia.tesapp.messages;

public interface SearchView extends RetryView {
    void showMessageContent(String title, String sender, String date, String body);

    void showDownloadButton();
}
