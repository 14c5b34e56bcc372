/*
 * Holds the core plugin's translatable strings as public static fields that the Eclipse NLS class
 * fills at class load from the properties bundle com.zallador.is.core.l10n.messages. Each field
 * name is the key looked up in that bundle, so renaming a field without renaming its key loses the
 * text. Callers read the fields directly, for example Messages.FileUtils_ConfirmReplace. The same
 * bundle is also loaded once as a standard ResourceBundle.
 */
package com.zallador.is.core.l10n;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name without a locale suffix or .properties extension; ResourceBundle and NLS add those
     * when they search for the locale-specific file.
     */
    private static final String BUNDLE_NAME = "com.zallador.is.core.l10n.messages"; //$NON-NLS-1$

    /**
     * Loaded during class initialization, ahead of the static block; a missing bundle makes
     * getBundle throw MissingResourceException, so the class fails to initialize and none of its
     * fields can be read.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * These fields stay non-final because NLS assigns them by reflection; a field whose key is
     * absent from the bundle receives a placeholder message naming the missing key rather than
     * staying null.
     */
    public static String SchemaUtils_Error;
    public static String SchemaUtils_Warning;
    public static String ServerConfigurationManager_ErrorAccessingSecureStorage;
    public static String ServerConfigurationManager_ErrorGettingSecureStorage;
    public static String ServerConfigurationManager_SecureStorageError;
    public static String ServerConfigurationManager_StorageException;
    public static String ServerInfoJob_Cleaning;
    public static String ServerInfoJob_Connecting;
    public static String ServerInfoJob_Creating;
    public static String ServerInfoJob_Disconnecting;
    public static String ServerInfoJob_ErrorVerifying;
    public static String ServerInfoJob_UnableConnectionInProgress;
    public static String ServerInfoJob_UnableConnectionLost;
    public static String ServerInfoJob_ValidateSIDefinition;
    public static String ServerInfoJob_Verifying;
    public static String StringUtil_Invalid_Char_In_File_Name_Msg;
    public static String PropertyCellEditorFactory_FileNotFound_Error;
    public static String PropertyCellEditorFactory_Parsing_Error;
    public static String AssistantInfo_Default_Label_Name;
    public static String AuthenticationDialog_Connect;
    public static String AuthenticationDialog_EnterAuthCredentials;
    public static String AuthenticationDialog_EnterCredentialsFor;
    public static String AuthenticationDialog_EntherAuthCredentials;
    public static String AuthenticationDialog_Password;
    public static String AuthenticationDialog_Username;
    public static String AuthenticationDialog_UsernamePasswordEmpty;
    public static String AuthenticationDialog_WorkOffline;
    public static String XSI_step_name;
    public static String StringUtil_FormatIDataErrorMessage_Success_Msg;
    public static String StringUtil_FormatIDataErrorMessage_WizLoadURL_Msg;
    public static String StringUtil_FormatIDataErrorMessage_Message_Msg;
    public static String StringUtil_FormatIDataErrorMessage_Errors_Msg;
    public static String StringUtil_FormatIDataErrorMessage_Warning_Msg;
    public static String BaseTreeNode_Element_Name;
    public static String ZallaDor_webMethods_Developer_Product_Name;
    public static String NXL_FlowBranchLabel;
    public static String NXL_FlowRetryLabel;
    public static String NXL_FlowSequenceLabel;
    public static String NXL_FlowLoopLabel;
    public static String NXL_FlowMapLabel;
    public static String NXL_FlowInvokeLabel;
    public static String NXL_FlowExitLabel;
    public static String NXL_FlowSpawnLabel;
    public static String FileUtils_ConfirmReplace;
    public static String FileUtils_DirectoryAlreadyContains;
    public static String FlowLabelElementCommentToken;
    public static String FlowLabelElementToken;
    public static String FlowElementCommentToken;
    public static String FlowBranchOn;
    public static String FlowLoopOver;
    public static String FlowExitFromSignalLabel;
    public static String FlowExitLabel;
    public static String FlowExitFail;
    public static String ProductTitle;
    public static String Encoding_UTF8;
    public static String Encoding_ISO8859_1;
    public static String Encoding_SJIS;
    public static String Encoding_EUC_JP;
    public static String Encoding_ISO_2022_JP;
    public static String Encoding_Big5;
    public static String Encoding_EUC_TW;
    public static String Encoding_GB2312;
    public static String Encoding_EUC_CN;
    public static String Encoding_MS949;
    public static String Encoding_MS932;
    public static String Encoding_ISO8859_15;
    public static String Encoding_ISO8859_2;
    public static String Encoding_KOI8;
    public static String Encoding_UnicodeBig;
    public static String Encoding_UnicodeLittle;

    /**
     * Runs once when the class is first used, reading the bundle for the current locale and
     * copying each value into the field of the same name.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages()
    {
    }
}
