/*
 * Shows a local HTML page in a WebView after filling in placeholder tags. showFileContent reads
 * the file from the "html" folder, replaces the verification code tag from the hosting Activity's
 * intent and the inventory number tag, and for menu items of type "remains_pattern" also replaces
 * $KEY tags with a database record. The page is loaded with a base URL inside the card's html
 * directory so relative references resolve there; unreadable or empty content is replaced by an
 * error page. getHtmlFileName uses the same directory to turn a full local URL back into a
 * relative file name.
 */
package com.telvozo.sjmediamir.tools;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.remains.ElectronRemain;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

public class HtmlHelper {
    //*********************************************************************************************************************
    private Context context;

    //*********************************************************************************************************************
    public HtmlHelper(Context context) {
        this.context = context;
    }

    //*********************************************************************************************************************
    //По полному адресу HTML-файла получить только его имя
    public String getHtmlFileName(String fullHtmlFileLocalUrl)
    {
        // Null or empty input gives null.
        if (fullHtmlFileLocalUrl==null || fullHtmlFileLocalUrl.length()==0) {
            return null;
        }
        String fileDirUrl = getCardBaseUrl() +"html/";      //Полный URL директории с HTML файлами
        int urlPos = fullHtmlFileLocalUrl.indexOf(fileDirUrl);
        if (urlPos==-1)
        {
            return null;
        }
        fullHtmlFileLocalUrl = fullHtmlFileLocalUrl.substring(urlPos+fileDirUrl.length());
        return fullHtmlFileLocalUrl;
    }

    //*********************************************************************************************************************
    public String getCardBaseUrl() {
        // Path of the URI FileManager builds for an empty name, with a trailing slash so "html/"
        // can be appended directly.
        return new FileManager(context).makeUriFromStr("").getPath()+"/";
    }

    //*********************************************************************************************************************
    //Открыть указанный файл из папки "html"
    public void loadFileContent(WebView webView, String assetFileName, Item currentMenuItem)
    {
        showFileContent(webView, assetFileName, currentMenuItem);
    }

    //*********************************************************************************************************************
    private String replaceVerificationCodeTag(String fileContent) {
        final String sjVerificationCodeString = "<sj_verification_code>";
        String verificationCode = null;
        try {
            // If the context is not an Activity the cast throws, the exception is logged and the
            // tag is replaced with an empty string.
            @SuppressWarnings("ConstantConditions") Activity activity = (Activity) context;
            verificationCode = activity.getIntent().getStringExtra("verification_code");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A missing extra also gives an empty string, so the raw tag never shows in the page.
        if (verificationCode==null)
        {
            verificationCode = "";
        }
        return fileContent.replace(sjVerificationCodeString, verificationCode);
    }

    //*********************************************************************************************************************
    private String replaceInventoryNumberTag(String fileContent) {
        final String sjInventoryNumberString = "<sj_inventory_number>";
        // Every occurrence of the tag gets the same number from TmcUserData.
        String nextInventoryNumber = TmcUserData.getInstance(context).getNextInventoryNumber();
        return fileContent.replace(sjInventoryNumberString, nextInventoryNumber);
    }

    //*********************************************************************************************************************
    //Выполнить поиск и замену всех системных тегов в коде страницы и вернуть результат
    private String replaceAllTags(String fileContent) {
        // Verification code first, then inventory number; each pass replaces every occurrence of
        // its tag.
        fileContent = replaceVerificationCodeTag(fileContent);
        fileContent = replaceInventoryNumberTag(fileContent);
        return fileContent;
    }

    //*********************************************************************************************************************
    //Заменить в шаблоне(fileContent) все теги $<КЛЮЧ> на данные электроприбора с кодом id из БД
    private String replaceRemainsData(String fileContent, String id) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        ElectronRemain electronRemain;

        // An unknown id leaves the template unchanged.
        if ((electronRemain=helper.getElectronRemain(id))!=null)
        {
            String[] keys = ElectronRemain.getKeys();
            for (String key : keys) {
                String templateValue = electronRemain.getValue(key);
                templateValue = SomeMethods.notNull(templateValue);
                // Each key is upper-cased and prefixed with $, so a key "serial" replaces every
                // "$SERIAL".
                fileContent = fileContent.replace("$"+key.toUpperCase(), templateValue);
            }
        }
        return fileContent;
    }

    //*********************************************************************************************************************
    //Отобразить (по возможности) содержимое запрошеного HTML-файла на WebView.
    // При неудачном доступе к файлу (файл не найден, или прочие причины) выдать сообщение об ошибке
    private void showFileContent(WebView webView, String assetFileName, Item currentMenuItem) {
        String fileContent = new ContentReader(context).getContent("html", assetFileName);

        if (fileContent==null)      //проверить удалось ли открыть содержимое файла
        {
            // Taken when the file could not be read; only the error page is shown.
            webView.loadData(getErrorHtmlCode(), null, null);
        }
        else {
            fileContent = replaceAllTags(fileContent);      //заменить подставляемые (управляющие) теги в файле на данные

            //Если этот html файл представляет собой шаблон для показаний счетчиков, заменить данные в нём данными из БД
            if (currentMenuItem!=null && ("remains_pattern").equalsIgnoreCase(currentMenuItem.getHtmlType())) {
                // Only menu items whose html type is remains_pattern, ignoring case, get the
                // record whose id is the menu item's id.
                String id = currentMenuItem.getId();
                fileContent = replaceRemainsData(fileContent, id);
            }

            // Checked after all replacements, so a page that ends up empty still shows the error
            // text instead of a blank view.
            if (fileContent.length()==0)
            {
                fileContent = getErrorHtmlCode();
            }
            FileManager fileManager = new FileManager(context, "html");
            String internalPath = fileManager.makeUriFromStr(assetFileName).getPath();

            // Passed as the history URL, the last argument of loadDataWithBaseURL.
            internalPath = "file://"+internalPath;

            // Base URL inside the card's html directory, so relative images, styles and links in
            // the page resolve next to the file.
            String webUrl = "file://"+getCardBaseUrl()+"html/"+assetFileName; //базовый URL для определения местоположения файла
            webView.loadDataWithBaseURL(webUrl, fileContent, "text/html", "UTF-8", internalPath);   //показать файл
        }
    }

    //*********************************************************************************************************************
    public String getErrorHtmlCode() {
        // Fallback page whose body is the localized error_cant_download_page string.
        return  "<html>\n" +
                "<head></head>"+
                "<body>\n" +
                context.getString(R.string.error_cant_download_page)+"\n"+
                "</body>\n" +
                "</html>";
    }
}
