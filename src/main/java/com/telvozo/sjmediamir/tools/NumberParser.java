package com.telvozo.sjmediamir.tools;

/**
 * Static parse helpers that never throw: a failure, including null input, yields null or the given
 * default.
 */
public abstract class NumberParser {
    //*********************************************************************************************************************
    //Возвращает Integer число из шестнадцатеричного представления за вычетом 0x1000000
    //(для RGB-строки это цвет с непрозрачным альфа-каналом)
    //Возвращает null если не удалось преобрзовать
    @SuppressWarnings("SameParameterValue")
    public static Integer parseHexadecimal(String str)
    {
        Integer number = null;
        try {
            // Subtracting 0x1000000 from a six-digit value sets the top byte to FF. For example,
            // "F44343" (0xF44343) becomes 0xFFF44343, stored as a negative int. Other input
            // lengths do not follow this rule.
            number = Integer.parseInt(str, 16)-256*256*256;
        }
        catch (Exception ignored)
        {}
        return number;
    }

    //*********************************************************************************************************************
    //Возвращает Integer число из десятиричного представления
    //Возвращает defValue если не удалось преобрзовать
    public static Integer parseDecimal(String str, Integer defValue)
    {
        try {
            return Integer.parseInt(str, 10);
        }
        catch (Exception ignored)
        {
            return defValue;
        }
    }

    //*********************************************************************************************************************
    //Возвращает Integer число из десятиричного представления
    //Возвращает null если не удалось преобрзовать
    public static Integer parseDecimal(String str)
    {
        return NumberParser.parseDecimal(str, null);
    }

    //*********************************************************************************************************************
    //Возвращает Double число из десятиричного представления
    //Возвращает defValue если не удалось преобрзовать
    @SuppressWarnings("SameParameterValue")
    public static Double parseDouble(String str, Double defValue)
    {
        try {
            return Double.parseDouble(str);
        }
        catch (Exception ignored)
        {
            return defValue;
        }
    }

    //*********************************************************************************************************************
    //Возвращает Double число из десятиричного представления
    //Возвращает null если не удалось преобрзовать
    public static Double parseDouble(String str)
    {
        return NumberParser.parseDouble(str, null);
    }

    //*********************************************************************************************************************
    //Возвращает Float число из десятиричного представления
    //Возвращает defValue если не удалось преобрзовать
    @SuppressWarnings("SameParameterValue")
    public static Float parseFloat(String str, Float defValue)
    {
        try {
            return Float.parseFloat(str);
        }
        catch (Exception ignored)
        {
            return defValue;
        }
    }

    //*********************************************************************************************************************
    //Возвращает Float число из десятиричного представления
    //Возвращает null если не удалось преобрзовать
    public static Float parseFloat(String str)
    {
        return NumberParser.parseFloat(str, null);
    }
}
