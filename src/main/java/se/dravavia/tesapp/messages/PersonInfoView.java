package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.PersonInfoBinder;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

/**
 * A CameraView, so it inherits the camera and loading states. List content comes as RelativeItem
 * values or a PersonInfoBinder.
 */
public interface PersonInfoView extends CameraView {
    void showListPair(String title, String subtitle);

    void showListItems(List<RelativeItem> relatives);

    void showListItem(PersonInfoBinder binder);

    void showListMessage(String message);

    void clearList();

    void showListTitle(String title);

    void showListEmpty();

    void showListError();
}
