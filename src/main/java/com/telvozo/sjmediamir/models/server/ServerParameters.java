/*
 * Holds server connection settings that are filled in from text values. The two flag setters turn
 * a string into a boolean, and the social network list is split from one comma-separated string.
 * The VK and Facebook checks then search that list by abbreviation, ignoring case.
 */
package com.telvozo.sjmediamir.models.server;

import com.telvozo.sjmediamir.tools.SomeMethods;

import java.util.List;

public class ServerParameters
{
    public static final String THROUGH_METHOD_PARAMETERS = "method_parameters";
    public static final String THROUGH_ADDRESS = "address";
    public static final String ELECTRON = "electron";
    public static final String VK_ABBREVIATION = "vk";
    public static final String FACEBOOK_ABBREVIATION = "fb";

    
    private String apiUrl;
    /**
     * Until setAuthType is called, the auth type is THROUGH_ADDRESS.
     */
    private String authType = THROUGH_ADDRESS;
    private String appKey;
    private boolean isReg = false;
    private boolean isRating = false;
    private List<String> socialNetworks;
    private MailParameters mailParameters;
    
    
    public String getApiUrl()
    {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl)
    {
        this.apiUrl = apiUrl;
    }

    public String getAuthType()
    {
        return authType;
    }

    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public boolean isReg()
    {
        return isReg;
    }

    public void setReg(String reg)
    {
        // The call is made on the literal, so a null argument gives false and needs no check. Only
        // "true" in any case, such as "TRUE", sets the flag; "yes" or "1" clear it.
        isReg = "true".equalsIgnoreCase(reg);
    }

    public boolean isRating()
    {
        return isRating;
    }

    public void setRating(String isRating)
    {
        // The rule is the same as setReg: only "true" in any case turns rating on.
        this.isRating = "true".equalsIgnoreCase(isRating);
    }

    public List<String> getSocialNetworks()
    {
        return socialNetworks;
    }

    public void setSocialNetworks(String socialNetworks)
    {
        // Each call replaces the whole list; nothing is merged with the earlier value.
        this.socialNetworks = SomeMethods.splitStringByCommaToStringList(socialNetworks);
    }
    
    public boolean isSocialNetworkVk()
    {
        return isSocialNetwork(VK_ABBREVIATION);
    }
    
    public boolean isSocialNetworkFb()
    {
        return isSocialNetwork(FACEBOOK_ABBREVIATION);
    }
    
    /**
     * This is a linear, case-insensitive search that stops at the first match. It returns false
     * when no list has been set or the argument is null. For example, with the list ["VK", "ok"],
     * asking for "vk" gives true and asking for "fb" gives false.
     */
    private boolean isSocialNetwork(String socialNetwork)
    {
        boolean result = false;
        
        if(socialNetworks != null && socialNetwork != null)
        {
            for (String socialNetworkItem : socialNetworks)
            {
                if(socialNetwork.equalsIgnoreCase(socialNetworkItem))
                {
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }

    public MailParameters getMailParameters()
    {
        return mailParameters;
    }

    public void setMailParameters(MailParameters mailParameters)
    {
        this.mailParameters = mailParameters;
    }
}
