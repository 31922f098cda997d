/*
 * Records a path of named steps as a tree. Each added name becomes a child of the current element
 * and the new current one, goBack moves the current position up to the parent, and toJson
 * serializes everything from the root through MetricsTreeElement.
 */
package com.telvozo.sjmediamir.models.metrics_tree;

import org.json.JSONObject;

public class MetricsTree {

    private MetricsTreeElement rootTreeElement;
    /**
     * Current position; new elements attach under it, and goBack moves it to its parent.
     */
    private MetricsTreeElement lastTreeElement;

    public MetricsTree (){

    }

    public void addElement(String elementName){
        // The first call creates the root whatever the name, even null.
        if(rootTreeElement == null){
            rootTreeElement = new MetricsTreeElement();
            rootTreeElement.setName(elementName);
            lastTreeElement = rootTreeElement;
        } else if (elementName == null || !elementName.equalsIgnoreCase(lastTreeElement.getName())){
            MetricsTreeElement metricsTreeElement = new MetricsTreeElement();
            metricsTreeElement.setName(elementName);
            lastTreeElement.addChild(metricsTreeElement);
            metricsTreeElement.setParent(lastTreeElement);
            lastTreeElement = metricsTreeElement;
        }
    }

    public void goBack(){
        // At the root, or before any element exists, nothing changes.
        if (lastTreeElement != null && lastTreeElement.hasParent()){
            lastTreeElement = lastTreeElement.getParent();
        }
    }

    public JSONObject toJson(){
        // Null when no element was ever added.
        return rootTreeElement == null ? null : rootTreeElement.toJson();
    }


}
