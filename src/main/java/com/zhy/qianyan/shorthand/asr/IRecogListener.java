package com.zhy.qianyan.shorthand.asr;

/** 新的语音识别Java API语音识别回调  ， 将事件进行了分类 */
 /*
      * Asr 识别
      *
      *
      */
   public interface IRecogListener {

       /**
        * Called on "asr.ready", when the engine is ready for speech.
        */
       void onAsrReady();

       /**
        * 开始录音
        */
       void onAsrBegin();

       /**
        * 结束录音
        */
       void onAsrEnd();

       /**
        * 完整的识别结果回调
        */
       void onAsrFinalResult(String[] results, RecogResult recogResult);

       /**
        * Called on "asr.finish" when the result carries no error.
        */
       void onAsrFinish(RecogResult recogResult);

       /**
        * Called on "asr.finish" when the result carries an error.
        */
       void onAsrFinishError(int errorCode, int subErrorCode, String descMessage,
                             RecogResult recogResult);

       /**
        * Called on "asr.long-speech.finish".
        */
       void onAsrLongFinish();

       /**
        * nlu结果
        */
       void onAsrOnlineNluResult(String nluResult);

       /**
        * 识别时的中间结果信息回调
        */
       void onAsrPartialResult(String[] results, RecogResult recogResult);

       /**
        * 返回音量信息
        */
       void onAsrVolume(int volumePercent, int volume);


       void onAsrExit();
}
