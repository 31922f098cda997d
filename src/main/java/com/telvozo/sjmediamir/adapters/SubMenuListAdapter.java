/*
 * Flattens a menu into one scrolling list: top-level items come first, then each group as a header
 * row followed by that group's items. The menu type picks the item row layout. The sliding type
 * also puts the menu's top image in front as position 0, which shifts every object down by one.
 * While the flattened list is empty, a single waiting row is shown with optional custom text. Item
 * clicks open the item through OnClickHelper, pass on an optional request code, close non-main
 * activities in sliding mode and record the tap in AnswersStore.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.activities.SlidingMenuActivity;
import com.telvozo.sjmediamir.ui.view_holders.RubricsGroupElementViewHolder;
import com.telvozo.sjmediamir.ui.view_holders.RubricsItemElementViewHolder;

import java.util.ArrayList;

public class SubMenuListAdapter extends BaseAdapter {

    /**
     * Public menu modes passed to the constructor; they choose the item layout and whether a top
     * image row exists.
     */
    public static final int MENU_TYPE_SUB = 0;
    public static final int MENU_TYPE_SLIDING = 1;
    public static final int MENU_TYPE_SEARCH = 2;
    public static final int MENU_TYPE_FEED = 3;
    /**
     * Row kinds stored in TypedObject.type to tell item rows from group header rows.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_GROUP = 1;
    private LayoutInflater layoutInflater;
    private ArrayList<TypedObject> objects;
    private Menu menu;
    private int menuType = MENU_TYPE_SUB;
    private Context context;
    private String emptyListText;
    /**
     * Boxed so that null means no request code was set, in which case none is passed on to
     * OnClickHelper.
     */
    private Integer requestCode;

    public SubMenuListAdapter(Context context, Menu sourceMenu) {
        this(context, sourceMenu, MENU_TYPE_SUB);
    }

    public SubMenuListAdapter(Context context, Menu sourceMenu, int menuType) {
        this.context = context;
        this.menuType = menuType;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is built once here into a new ArrayList, so later changes to the menu's lists
        // do not show up.
        objects = createObjectArray(sourceMenu);
        menu = sourceMenu;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Example: items A and B, plus groups G1 (holding C) and G2 (no items), give A, B, G1, C, G2.
     * Null groups are skipped, but null entries inside item lists are kept as item rows.
     */
    private ArrayList<TypedObject> createObjectArray(Menu sourceMenu) {
        ArrayList<TypedObject> newObjectsList = new ArrayList<TypedObject>();
        if (sourceMenu != null) {
            ArrayList<Item> items = sourceMenu.getItems();
            ArrayList<Group> groups = sourceMenu.getGroups();
            if (items != null) {
                for (Item currentItem : items) {
                    newObjectsList.add(new TypedObject(VIEW_TYPE_ITEM, currentItem));
                }
            }
            if (groups != null) {
                for (Group currentGroup : groups) {
                    if (currentGroup != null) {
                        newObjectsList.add(new TypedObject(VIEW_TYPE_GROUP, currentGroup));
                        ArrayList<Item> groupItems = currentGroup.getItems();
                        if (groupItems != null) {
                            for (Item currentItem : groupItems) {
                                newObjectsList.add(new TypedObject(VIEW_TYPE_ITEM, currentItem));
                            }
                        }
                    }
                }
            }
        }
        return newObjectsList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(hasSlidingMenuTop()) {
            count++;
        }
        // An empty list still reports one row for the waiting view, even in sliding mode.
        // Otherwise the top image adds one row, so 4 objects plus a top give 5.
        return objects.size() > 0 ? (objects.size() + count) : 1;
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked before the top image, so the waiting row always occupies position 0.
        if(objects.size() == 0) {
            convertView = layoutInflater.inflate(R.layout.element_please_wait, parent, false);
            if(emptyListText != null) {
                TextView waitingText = (TextView) convertView.findViewById(R.id.waiting_text);
                waitingText.setText(emptyListText);
            }
            return convertView;
        } else if(hasSlidingMenuTop()) {
            if(position == 0) {
                return SlidingMenuActivity.getTopImage(context, menu);
            } else {
                // Turns the list position into an index into objects, past the top image row.
                position--;
            }
        }
        RubricsItemElementViewHolder rubricsItemElementViewHolder;
        RubricsGroupElementViewHolder rubricsGroupElementViewHolder;
        TypedObject typedObject = objects.get(position);
        switch (typedObject.type) {
            case VIEW_TYPE_ITEM:
                if (convertView == null || convertView.getTag(VIEW_TYPE_ITEM) == null) {
                    // SEARCH and SLIDING both fall through to the sliding-menu layout.
                    switch (menuType) {
                        case MENU_TYPE_SUB:
                            convertView = layoutInflater.inflate(R.layout.element_list_item, parent, false);
                            break;
                        case MENU_TYPE_FEED:
                            convertView = layoutInflater.inflate(R.layout.element_feed_list_item, parent, false);
                            break;
                        default:
                            convertView = layoutInflater.inflate(R.layout.element_sliding_menu_list_item, parent, false);
                            break;
                    }
                    rubricsItemElementViewHolder = new RubricsItemElementViewHolder(context, menuType,
                            MenuStore.getInstance(context).getMainMenu().isShowSpoiler(), convertView);
                    convertView.setTag(R.integer.type_item, rubricsItemElementViewHolder);
                } else {
                    rubricsItemElementViewHolder = (RubricsItemElementViewHolder) convertView.getTag(R.integer.type_item);
                }
                Item item = (Item) typedObject.object;
                rubricsItemElementViewHolder.configureElements(item, menuType);
                // Only item rows get a click listener; group headers are display-only here.
                convertView.setOnClickListener(getOnClickListener(item));
                break;
            case VIEW_TYPE_GROUP:
                if (convertView == null || convertView.getTag(VIEW_TYPE_GROUP) == null) {
                    convertView = layoutInflater.inflate(R.layout.element_list_group, parent, false);
                    UpdatedImage imageView = (UpdatedImage) convertView.findViewById(R.id.background);
                    TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                    rubricsGroupElementViewHolder = new RubricsGroupElementViewHolder(context, imageView, titleTextView);
                    convertView.setTag(R.integer.type_group, rubricsGroupElementViewHolder);
                } else {
                    rubricsGroupElementViewHolder = (RubricsGroupElementViewHolder) convertView.getTag(R.integer.type_group);
                }
                Group group = (Group) typedObject.object;
                rubricsGroupElementViewHolder.configureElements(group, menuType);
                break;
        }
        return convertView;
    }

    private boolean hasSlidingMenuTop() {
        // True only in sliding mode with a non-null menu that has a top section.
        return (menuType == MENU_TYPE_SLIDING) & (menu != null)
                && menu.getSlidingMenuTop() != null;
    }

    private View.OnClickListener getOnClickListener(final Item clickedItem) {
        return v -> {
            // An item marked TYPE_INCORRECT is replaced by the menu's own associated item as the
            // click target.
            Item itemToPass = clickedItem.getType() != Item.TYPE_INCORRECT ? clickedItem : menu.getAssociatedItem();
            OnClickHelper onClickHelper = new OnClickHelper(context, itemToPass);
            if(requestCode != null) {
                onClickHelper.setRequestCode(requestCode);
            }
            onClickHelper.doListenerActions();
            if (menuType == MENU_TYPE_SLIDING) {
                // In sliding mode, once the helper's actions have run, non-main activities are
                // finished.
                ActivitiesStack.getInstance().finishNotMainActivities();
            }
            AnswersGroup answersGroup = new AnswersGroup();
            // The tap is logged with group type "p" under the clicked item's title and id, even
            // when another item was substituted above.
            answersGroup.addAnswer(clickedItem.getTitle(), clickedItem.getId());
            answersGroup.setGroupType("p");
            AnswersStore.getInstance().add(answersGroup);
        };
    }

    /**
     * Pairs a row kind with its Item or Group, so getView can cast the object by type.
     */
    private class TypedObject {
        int type;
        Object object;

        public TypedObject(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }
}
