/*
 * Node of a named tree with a parent link and an ordered child list. Serialization is recursive:
 * childrenToJson maps each child's name to that child's own childrenToJson, so a leaf becomes an
 * empty object, and toJson wraps the result under this node's name.
 */
package com.telvozo.sjmediamir.models.metrics_tree;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsTreeElement {
    private String name;
    private List<MetricsTreeElement> children;
    private MetricsTreeElement parent;

    public MetricsTreeElement(){
        children = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MetricsTreeElement getParent() {
        return parent;
    }

    public void setParent(MetricsTreeElement parent) {
        this.parent = parent;
    }

    public boolean hasParent(){
        return parent != null;
    }

    public List<MetricsTreeElement> getChildren() {
        return children;
    }

    public void addChild(MetricsTreeElement child) {
        children.add(child);
    }

    /**
     * Example: root "main" with child "news", which has child "item", gives
     * {"main":{"news":{"item":{}}}}.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        JSONObject childJson = new JSONObject();
        try {
            for (MetricsTreeElement metricsTreeElement: children){
                try {
                    childJson.put(metricsTreeElement.getName(), metricsTreeElement.childrenToJson());
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            jsonObject.put(name, childJson);
        } catch (JSONException e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Children that share a name collapse into one key, with the later one replacing the earlier,
     * because JSONObject.put overwrites an existing key.
     */
    public JSONObject childrenToJson(){
        JSONObject childJson = new JSONObject();
        for (MetricsTreeElement metricsTreeElement: children){
            try {
                childJson.put(metricsTreeElement.getName(), metricsTreeElement.childrenToJson());
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        return childJson;
    }
}
