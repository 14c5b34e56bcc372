/*
 * Converts pipeline debug options between their localized display text and the int codes 1 to 4
 * (none, save, restore-override, restore-merge). The four texts are fetched from DynamicMessages
 * only once, when the class initializes. Later locale changes therefore do not reach them.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.l10n.DynamicMessages;

public class PipelineOptionsUtil
{

  private static final String PIPELINE_DEBUG_NONE_OPT                = DynamicMessages.getMessageForKey(
                                                                         "SvcPipelineDebugNone");

  private static final String PIPELINE_DEBUG_SAVE_OPT                = DynamicMessages.getMessageForKey(
                                                                         "SvcPipelineDebugSave");

  private static final String PIPELINE_DEBUG_RESTORE_OVERRIDE_OPT    = DynamicMessages.getMessageForKey(
                                                                         "SvcPipelineDebugRestoreOverride");

  private static final String PIPELINE_DEBUG_RESTORE_MERGE_OPT       = DynamicMessages.getMessageForKey(
                                                                         "SvcPipelineDebugRestoreMerge");


  /**
   * Matching ignores case. Null or unrecognized text yields 1, the same code as the none option.
   * If two texts were equal when case is ignored, the earlier branch wins.
   */
  public static int getPipelineOptionAsInt(String str)
  {
    if (PIPELINE_DEBUG_NONE_OPT.equalsIgnoreCase(str))
    {
      return 1;
    }
    else if (PIPELINE_DEBUG_SAVE_OPT.equalsIgnoreCase(str))
    {
      return 2;
    }
    else if (PIPELINE_DEBUG_RESTORE_OVERRIDE_OPT.equalsIgnoreCase(str))
    {
      return 3;
    }
    else if (PIPELINE_DEBUG_RESTORE_MERGE_OPT.equalsIgnoreCase(str))
    {
      return 4;
    }

    return 1;
  }


  /**
   * Codes outside 1 to 4 fall back to the none text. For example,
   * getPipelineOptionAsInt(getPipelineOptionAsString(7)) gives 1, not 7.
   */
  public static String getPipelineOptionAsString(int option)
  {
    String opt = null;
    switch (option)
    {
      case 1:
        opt = PIPELINE_DEBUG_NONE_OPT;
        break;
      case 2:
        opt = PIPELINE_DEBUG_SAVE_OPT;
        break;
      case 3:
        opt = PIPELINE_DEBUG_RESTORE_OVERRIDE_OPT;
        break;
      case 4:
        opt = PIPELINE_DEBUG_RESTORE_MERGE_OPT;
        break;
      default:
        opt = PIPELINE_DEBUG_NONE_OPT;
    }

    return opt;
  }
}
