package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class WorkThread {

	ProgressDialog progressDialog;  // ProgressDialog
	static final int PROGRESS_DIALOG = 0;
	
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this object;
	 * build WorkThread on the UI thread so the result runnables can touch dialogs.
	 */
	private Handler dohandler = new Handler();   // Handler 선언 
	private Context currActivity = null;                // 현재 Activity 핸들

	private String ThreadMessages = ""; // Thread 작업 실행 중 메시지
	private String publicCustomMessage = ""; // 일부 사용자 정의 프린트를 위한 변수
	/**
	 * Controls only the success message. A non-null resultString is shown even when this is false.
	 */
	private boolean resultMsgFlag; // Thread 작업 결과 메시지 출력 flag
	/**
	 * Null means the job succeeded. Any other value is shown to the user as the error text,
	 * whatever resultMsgFlag says.
	 */
	private String resultString;   // Thread 전체 리턴 경과 핸들 변수
	
	private boolean rebootFlag;          // Kernel Flash Updater에서의 ReBoot처리용
	
	private int[] optFlagArr; // OneTouch Optimize Flag 를 유지하기 위한 변수

	 // Thread 작업에 넘겨줄 선택 파일 변수
    String sltNormalFile = "";
    String sltImgFile = "";
    private String sltImgFiles[] = null;
    private String sltTarFiles[] = null; 
    private String inZipFile = "";

	/**
	 * The context must be non-null: it is used at once to load the default progress text, and
	 * later for every dialog and string lookup.
	 */
	public WorkThread(Context activityContext) {
		currActivity = activityContext;
		this.ThreadMessages = currActivity.getString(R.string.thread_main_msg);
	}

	public void showAlert(String msg) {
		new AlertDialog.Builder(currActivity)
    	.setTitle("Notification")
    	.setMessage(msg)
    	.setPositiveButton(currActivity.getString(R.string.ok), 
    			new DialogInterface.OnClickListener() {
               @Override
                public void onClick(DialogInterface dialog, int which) {
            	   dialog.dismiss();
               }
    	}).show();
	}
	
	/**
	 * Only the positive button acts; it starts the reboot through Main.OCOM. Cancel just closes
	 * the dialog.
	 */
	public void showConfirm(String tit, String msg) {
		new AlertDialog.Builder(currActivity)
    	.setTitle(tit)
    	.setMessage(msg)
    	.setPositiveButton(currActivity.getString(R.string.reboot), 
   			new DialogInterface.OnClickListener() {
               @Override
                public void onClick(DialogInterface dialog, int which) {
            	   Main.OCOM.goRebootThread();
               }
    	})
        .setNegativeButton(currActivity.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
        	   dialog.dismiss();
           }
        }).show();
	}	

	/**
	 * The job fields are instance fields shared by every Excute method, so only one job may run at
	 * a time. A second call before the result is posted overwrites the flags, files and
	 * progressDialog of the first. ThreadMessages must be set before this call, because the dialog
	 * reads it when shown.
	 */
	private void runThreadMain(Runnable runMethod)
    {
        // thread를 생성하고 start시킨다.
        progressDialog = ProgressDialog.show(currActivity, "", ThreadMessages, true); // (Activity, title, message) 환경설정한다
        progressDialog.show (); // ProgressDialog 출력
        Thread thread = new Thread(null, runMethod, "Background");
        thread.start();
    }
	
	// Thread 공통 실행 메소드 doResultMain.
    private void doResultMain()
    {
    	// Runs on the Handler thread after the worker posts, so resultString already holds this
    	// job's return value.
    	progressDialog.dismiss(); // ProgressDialog 종료

    	// 결과가 null(정상실행) 이면 완료 메시지, 아니면 리턴 메시지 출력
    	if(resultString == null) {
    		if(this.resultMsgFlag == true)
    			showAlert(currActivity.getString(R.string.messsage1003));
    	} else {
        	showAlert(resultString);
    	}
    }
    
	private Runnable runResultMain = new Runnable()
    {
        public void run() {doResultMain();}
    };
  
    // Thread 공통 실행 메소드 doResultMainRebootConfirm.
    private void doResultMainRebootConfirm()
    {
    	// On success this asks before rebooting instead of just reporting. Failure still goes
    	// through the plain alert.
    	progressDialog.dismiss(); // ProgressDialog 종료

    	// 결과가 null(정상실행) 이면 재부팅 확인, 아니면 리턴 메시지 출력
    	if(resultString == null) {
    		if(this.resultMsgFlag == true)
    			showConfirm("Reboot", currActivity.getString(R.string.layout_message_65));
    	} else {
        	showAlert(resultString);
    	}
    }
    
    private Runnable runResultMainRebootConfirm = new Runnable()
    {
        public void run() {doResultMainRebootConfirm();}
    };
  
    // Thread 공통 실행 메소드 doResultCustomMessage.
    private void doResultCustomMessage()
    {
    	// publicCustomMessage must be filled by the worker before it posts, or the previous job's
    	// text appears.
    	progressDialog.dismiss(); // ProgressDialog 종료

    	// 결과가 null(정상실행) 이면 사용자 정의 메시지, 아니면 리턴 메시지 출력
    	if(resultString == null) {
    		if(this.resultMsgFlag == true)
    			showAlert(this.publicCustomMessage);
    	} else {
        	showAlert(resultString);
    	}
    }
    
	private Runnable runResultCustomMessage = new Runnable()
    {
        public void run() {doResultCustomMessage();}
    }; 
    
		
	private void runThreadMainNoMessage(Runnable runMethod)
    {
        // thread를 생성하고 start시킨다.
        progressDialog = ProgressDialog.show(currActivity, "", ThreadMessages, true);
        progressDialog.show ();
        Thread thread = new Thread(null, runMethod, "Background");
        thread.start();
    }
	
	// Thread 공통 실행 메소드 doResultMainNoMessage.
    private void doResultMainNoMessage()
    {
    	progressDialog.dismiss(); // ProgressDialog 종료
    }
    
	private Runnable runResultMainNoMessage = new Runnable()
    {
        public void run() {doResultMainNoMessage();}
    };
    
    
    // 1. DalvikCacheDelete Cache(Thread 사용)
    public void ExcuteDalvikCacheDeleteThread(boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_05);
  		this.runThreadMain(this.runBackgroundExcuteDalvikCacheDeleteThread);
  	}  

    // Thread 선언...
  	// => Dalvik Cache 삭제를 실행 resultString 값이 null(정상실행) 이면 완료 메시지 출력을 하고,
  	//    null 이 아니면 리턴 String 메시지를 출력한다.
  	private Runnable runBackgroundExcuteDalvikCacheDeleteThread = new Runnable()
    {
        public void run()
        {
        	// resultMsgFlag is passed through as well, so the called method also knows whether
        	// messages were wanted.
        	resultString = Main.OSYS.ExcuteDalvikCacheDelete(resultMsgFlag);
        	dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
        }
    };    
  	
    // 2. BootAni 사용자 ROM 설정(Thread 사용)
    public void ExcuteBootAniUserChangeThread(String filepath, boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
    	sltNormalFile = filepath;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_10);
  		this.runThreadMain(this.runBackgroundBootAniUserChangeThread);
  	}
    
    // Thread 선언...
  	private Runnable runBackgroundBootAniUserChangeThread = new Runnable()
    {
        public void run()
        {
        	resultString = Main.OSYS.BootAniUserChange(sltNormalFile, resultMsgFlag);
        	dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
        }
  	};
  	
  	// 3. EFSBackup(Thread 사용)
    public void ExcuteEFSBackupThread(boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_20);
  		this.runThreadMain(this.runBackgroundEFSBackupThread);
  	}
    
    // Thread 선언...
  	private Runnable runBackgroundEFSBackupThread = new Runnable()
    {
        public void run()
        { 
        	resultString = Main.OSYS.ExecuteEFSBackup();
        	// Set after the backup returns but before the post, so the success alert shows it.
        	publicCustomMessage = currActivity.getString(R.string.thread_message_22) ;
        	dohandler.post(runResultCustomMessage);    // UI 를 변경하기 위해 핸들러에 던짐
        }
    }; 
  	
  	// 4. EFSRestore(Thread 사용)
    public void ExcuteEFSRestoreThread(boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_21);
  		this.runThreadMain(this.runBackgroundEFSRestoreThread);
  	}
  	
    // Thread 선언...
  	private Runnable runBackgroundEFSRestoreThread = new Runnable()
    {
        public void run()
        { 
        	resultString = Main.OSYS.ExecuteEFSRestore();
        	publicCustomMessage = currActivity.getString(R.string.thread_message_23) ;
        	dohandler.post(runResultCustomMessage);    // UI 를 변경하기 위해 핸들러에 던짐
        }
  	};

  	// 6. One Touch Optimize(Thread 사용)
    public void ExcuteOneTouchOptimizeThread(boolean msgFlag, int[] optFlag) {
    	this.resultMsgFlag = msgFlag;
    	// Copied element by element, so changes the caller makes to its array after this call do
    	// not reach the running job. A null optFlag throws here, on the calling thread, before any
    	// dialog opens.
    	this.optFlagArr = new int[optFlag.length];
  		for(int i = 0; i < optFlag.length; i++) this.optFlagArr[i] = optFlag[i];
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_18);
  		this.runThreadMain(this.runBackgroundOneTouchOptimizeThread);
  	}
  	
  	// Thread 선언...
  	private Runnable runBackgroundOneTouchOptimizeThread = new Runnable()
    {
        public void run()
        { 
        	resultString = Main.OSYS.ExecuteOneTouchOptimize(optFlagArr);
        	dohandler.post(runResultMainRebootConfirm);    // UI 를 변경하기 위해 핸들러에 던짐
        }
    };
  	
    // 7. One Touch Optimize Remove(Thread 사용)
    public void ExcuteOneTouchOptimizeRemoveThread(boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_19);
  		this.runThreadMain(this.runBackgroundOneTouchOptimizeRemoveThread);
  	}
  	
  	// Thread 선언...
  	private Runnable runBackgroundOneTouchOptimizeRemoveThread = new Runnable()
    {
        public void run()
        { 
        	resultString = Main.OSYS.ExecuteOneTouchOptimizeRemove();
        	dohandler.post(runResultMainRebootConfirm);    // UI 를 변경하기 위해 핸들러에 던짐
        }
  	};
    
  	// 8. Kernel Updater(Thread 사용)
    public void ExcuteKernelUpdaterThread(String filepath, String imgFile, boolean msgFlag, boolean rebootflag) {
    	this.resultMsgFlag = msgFlag;
    	this.sltNormalFile = filepath;
    	this.sltImgFile = imgFile;
    	this.rebootFlag = rebootflag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_14);
  		this.runThreadMain(this.runBackgroundKernelUpdaterThread);
  	}
   
    // Thread 선언...
  	private Runnable runBackgroundKernelUpdaterThread = new Runnable()
    {
        public void run()
        { 
        	try {
        		// Image Flasher 실행
        		resultString = Main.OSYS.ImageFlasher(sltNormalFile, sltImgFile, resultMsgFlag, rebootFlag);
            	// The result is posted before the sleep, so the user sees it as soon as
            	// ImageFlasher returns. The sleep only delays the end of the worker thread.
            	dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
            	Thread.sleep(2000);             // Sleep Imaginary task
    		} catch (InterruptedException e) {
    			resultString = e.toString();
    			e.printStackTrace();
    		} catch (Exception e2) {
    			resultString = e2.toString();
    			e2.printStackTrace();
    		}
        }
  	};
    
  	// 9. Recovery Updater(Thread 사용)
    public void ExcuteRecoveryUpdaterThread(String filepath, String imgFile, boolean msgFlag, boolean rebootflag) {
    	this.resultMsgFlag = msgFlag;
    	this.sltNormalFile = filepath;
    	this.sltImgFile = imgFile;
    	this.rebootFlag = rebootflag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_15);
  		this.runThreadMain(this.runBackgroundRecoveryUpdaterThread);
  	}

    // Thread 선언...
  	private Runnable runBackgroundRecoveryUpdaterThread = new Runnable()
    {
        public void run()
        { 
        	try {
        		// Image Flasher 실행
        		resultString = Main.OSYS.ImageFlasher(sltNormalFile, sltImgFile, resultMsgFlag, rebootFlag);
            	dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
            	Thread.sleep(1000);             // Sleep Imaginary task 
    		} catch (InterruptedException e) {
    			resultString = e.toString();
    			e.printStackTrace();
    		} catch (Exception e2) {
    			resultString = e2.toString();
    			e2.printStackTrace();
    		}
        }
  	};

  	// 10. multi Updater(Thread 사용)
  	// => 두 번째 파일을 먼저 적용하고, 성공하면 첫 번째 파일을 적용하며 재부팅한다.
    public void ExcuteMultiUpdaterThread(String[] filepaths, String[] imgFiles, boolean msgFlag, boolean rebootflag) {
    	this.resultMsgFlag = msgFlag;
    	this.sltTarFiles = filepaths;
    	this.sltImgFiles = imgFiles;
    	this.rebootFlag = rebootflag;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_17);
  		this.runThreadMain(this.runBackgroundMultiUpdaterThread);
  	}
   
    // Thread 선언...
  	private Runnable runBackgroundMultiUpdaterThread = new Runnable()
    {
        public void run()
        { 
        	// Both arrays need at least two entries, and entries with the same index belong
        	// together. Index 1 is flashed first without reboot, and index 0 last with reboot.
        	try {
        		// Image Flasher 실행
        		resultString = Main.OSYS.ImageFlasher(sltTarFiles[1], sltImgFiles[1], false, false);
        		// Runs only when the first flash returned null. Otherwise resultString keeps the
        		// first error, and that is what the user sees.
        		if(resultString == null) resultString = Main.OSYS.ImageFlasher(sltTarFiles[0], sltImgFiles[0], false, true);
        		dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
            	Thread.sleep(2000);             // Sleep Imaginary task
    		} catch (InterruptedException e) {
    			resultString = e.toString();
    			e.printStackTrace();
    		} catch (Exception e2) {
    			resultString = e2.toString();
    			e2.printStackTrace();
    		}
        }
  	};
    
  	// 11. Make Updater(Thread 사용)
  	// => Image Flasher ZIP 파일을 만든다.
    public void ExcuteMakeUpdaterThread(String filepath, String imgFile, String zipFile, boolean msgFlag) {
    	this.resultMsgFlag = msgFlag;
    	this.sltNormalFile = filepath;
    	this.sltImgFile = imgFile;
    	this.inZipFile = zipFile;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_24);
  		this.runThreadMain(this.runBackgroundMakeUpdaterThread);
  	}

    // Thread 선언...
  	private Runnable runBackgroundMakeUpdaterThread = new Runnable()
    {
        public void run()
        { 
        	try {
        		// Image Flasher ZIP 생성
        		resultString = Main.OSYS.MakeImageFlasherZIP(sltNormalFile, sltImgFile, inZipFile, resultMsgFlag);
        		// 사용자 문자열을 만든다. 
        		publicCustomMessage = currActivity.getString(R.string.thread_message_25) ;
        		// Common.resultPublicBuffer is read after MakeImageFlasherZIP returns, so the
        		// success text includes whatever that call left there.
        		publicCustomMessage += "\n\n" + Common.resultPublicBuffer + "\n";
            	dohandler.post(runResultCustomMessage);    // UI 를 변경하기 위해 핸들러에 던짐
            	Thread.sleep(2000);             // Sleep Imaginary task 
    		} catch (InterruptedException e) {
    			resultString = e.toString();
    			e.printStackTrace();
    		} catch (Exception e2) {
    			resultString = e2.toString();
    			e2.printStackTrace();
    		}
        }
  	};
  	
    // 12. Safe Reboot(Thread 사용)
  	// => 단문이기 때문에 메세지를 구분하지는 않는다.
    public void ExcuteSafeRebootThread() {
    	// The reboot path never shows a success alert. Only a non-null resultString would produce
    	// a dialog.
    	this.resultMsgFlag = false;
  		this.ThreadMessages = currActivity.getString(R.string.thread_message_09);
  		this.runThreadMain(this.runBackgroundSafeRebootThread);
  	}
  	
    // 재부팅을 수행하고 후에 메세지를 출력한다.
  	private Runnable runBackgroundSafeRebootThread = new Runnable()
    {
        public void run()
        { 
        	// Cleared because goRebootThread returns nothing. Without this, the previous job's
        	// result would be shown again.
        	resultString = null; // 주의 리턴값이 없는 메소드이기때문에. 따로 이곳에 추가해 줘서 정상 끝났드 메시지를 사용자에서 알려줌. 
        	Main.OCOM.goRebootThread();
        	dohandler.post(runResultMain);    // UI 를 변경하기 위해 핸들러에 던짐
        }
    };

}
