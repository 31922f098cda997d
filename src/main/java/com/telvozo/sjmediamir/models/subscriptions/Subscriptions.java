/*
 * Groups subscription tags under one background value. getTag answers which tag covers a given
 * file by scanning every tag's tagged files.
 */
package com.telvozo.sjmediamir.models.subscriptions;

import java.util.ArrayList;

public class Subscriptions
{
    private String background;
    private ArrayList<SubscriptionTag> subscriptionTags;


    public String getBackground()
    {
        return background;
    }

    public void setBackground(String background)
    {
        this.background = background;
    }

    public ArrayList<SubscriptionTag> getSubscriptionTags()
    {
        return subscriptionTags;
    }

    public void setSubscriptionTags(ArrayList<SubscriptionTag> subscriptionTags)
    {
        this.subscriptionTags = subscriptionTags;
    }

    public void addSubscriptionTag(SubscriptionTag subscriptionTag)
    {
        // The list is created on the first add, so getSubscriptionTags stays null until a tag is
        // added or a list is set.
        if(subscriptionTags == null) subscriptionTags = new ArrayList<>();
        subscriptionTags.add(subscriptionTag);
    }

    public SubscriptionTag getTag(String fileName)
    {
        SubscriptionTag result = null;

        // If the file name is null or no tags exist, there is nothing to search and the method
        // returns null.
        if(fileName == null | subscriptionTags == null) return result;

        // The labelled break leaves both loops at the first match. If a file appears under several
        // tags, the earliest tag in list order wins. Names are compared ignoring case, and null
        // file entries or tags without files are skipped.
        out:
        for (SubscriptionTag subscriptionTag : subscriptionTags)
        {
            ArrayList<TaggedFile> taggedFiles = subscriptionTag.getTaggedFiles();
            if(taggedFiles != null)
            {
                for (TaggedFile taggedFile : taggedFiles)
                {
                    if(taggedFile != null && fileName.equalsIgnoreCase(taggedFile.getFileName()))
                    {
                        result = subscriptionTag;
                        break out;
                    }
                }
            }
        }

        return result;
    }
}
