package com.telvozo.sjmediamir.listeners;

public interface IXmlFileUpdateListener {

    void onFileUpdate(String filePath,
                      String fileName,
                      Object result);
}
