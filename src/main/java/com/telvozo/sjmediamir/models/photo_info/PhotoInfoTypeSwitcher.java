/*
 * Maps a field type string to exactly one callback of TypeActionsInterface, so callers such as
 * toPhotoInfoOld handle each PhotoInfo TYPE_ value in one place.
 */
package com.telvozo.sjmediamir.models.photo_info;

import android.support.annotation.NonNull;

public class PhotoInfoTypeSwitcher {

    /**
     * It is the interface for client actions on different types of values.
     */
    public interface TypeActionsInterface {
        void onTypeText();
        void onTypeChooseChild();
        void onTypeTags();
        void onTypeChoosePosition();
        void onTypeSetAge();
        /**
         * Called for any type that is not one of the five PhotoInfo constants.
         */
        void onDefault();
    }

    public void doSwitch(@NonNull String type, @NonNull TypeActionsInterface typeActionsInterface)
    {
        // A String switch matches with equals, so case must agree exactly; for example, Text goes
        // to onDefault. A null type throws NullPointerException.
        switch (type) {
            case PhotoInfo.TYPE_TEXT:
                typeActionsInterface.onTypeText();
                break;
            case PhotoInfo.TYPE_CHOOSE_CHILD:
                typeActionsInterface.onTypeChooseChild();
                break;
            case PhotoInfo.TYPE_TAGS:
                typeActionsInterface.onTypeTags();
                break;
            case PhotoInfo.TYPE_CHOOSE_POSITION:
                typeActionsInterface.onTypeChoosePosition();
                break;
            case PhotoInfo.TYPE_SET_AGE:
                typeActionsInterface.onTypeSetAge();
                break;
            default:
                typeActionsInterface.onDefault();
        }
    }
}
