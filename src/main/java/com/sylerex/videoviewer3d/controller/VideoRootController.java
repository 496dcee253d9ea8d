/*
 * Runs the 3D video browser scene and keeps a portrait expandable list in step with it. freshData
 * starts a VideoDataKeeper, and its listener publishes new group and video lists into
 * mNewGroupNameList and mNewDataList, then queues MSG_CHECKDATA. That message rebuilds the viewer
 * in updateViewer and the list adapter in updateExpandableView. Every scene message that
 * handleMessage receives is also forwarded to mUIHandler on the main looper, so most message codes
 * are handled twice, once per thread, and the flags, the pending file name and mLock are shared
 * across both. The lifecycle order is onInitialization, then onSceneCreated (placeholder item and
 * first MSG_BUSY), then onSceneDestroy.
 */
package com.sylerex.videoviewer3d.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.BglInt;
import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.VideoContext;
import com.sylerex.videoviewer3d.VideoPlayerActivity;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.data.ExpandableListDataAdapter;
import com.sylerex.videoviewer3d.data.LoadingManager;
import com.sylerex.videoviewer3d.data.LoadingThread;
import com.sylerex.videoviewer3d.data.VideoDataHelper;
import com.sylerex.videoviewer3d.data.VideoDataKeeper;
import com.sylerex.videoviewer3d.data.VideoRunnable;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.videoviewer3d.util.FlipTransition;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.widget.viewer.EventHandler;
import com.sylerex.widget.viewer.Item;
import com.sylerex.widget.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered with the viewer as its event handler in onSceneCreated, so viewer taps arrive in
 * CallBack. Both sub-controllers receive every message, control call and lifecycle call after this
 * class has handled it.
 */
public class VideoRootController extends BGLSceneController implements EventHandler, LoadingManager.Listener {

	private static final String TAG = "VideoRootController";
	/**
	 * Gates only the logs in the UI callback and the collapse and expand listeners; the other Log
	 * calls always run.
	 */
	private static final boolean SHOW_LOG = true;

	/**
	 * Bound to the main looper so that list, toast and UI controller calls happen on the UI
	 * thread, even for messages the scene handler forwards.
	 */
	private Handler mUIHandler              = null;
	private VideoContext        mContext    = null;
	private EntranceActivity    mActivitty  = null;
	private UIController        mUIController = null;
	private VideoRender         mRender     = null;
	private Viewer              mVideoViewer = null;
	private VideoDataKeeper mDataKeeper = null;
	private ResCombineManager mResCombineManager = null;
	/**
	 * These are the lists currently shown in the viewer. updateViewer copies them from the mNew*
	 * fields, and clearViewer sets them to null.
	 */
	private ArrayList<String> mGroupNameList  = new ArrayList<String>();
	private ArrayList<ArrayList<VideoDataHelper.VideoData>> mDataList = new ArrayList<ArrayList<VideoDataHelper.VideoData>>();
	/**
	 * Maps each group name to its viewer objects. While only the placeholder is shown, it holds
	 * the single key "dummy" instead.
	 */
	private HashMap<String, ArrayList<BGLVideoObject>> mObjectList = new HashMap<String, ArrayList<BGLVideoObject>>();
	/**
	 * Holds the first viewer index of every group plus one extra entry for the end, built in
	 * updateViewer. It is read when the focus changes and when a group is clicked.
	 */
	private ArrayList<Integer> mGroupFirstIndexList;

	private LoadingManager mViewerLoadingManager = null;
	private boolean mIsBackPressed = false;
	private VideoViewerController mViewerController = null;
	private PortraitViewController mPortraitController = null;

	private FlipTransition mFlipTransition = null;
	private boolean mIsPlayAnimation = false;

	/**
	 * Volatile because the scene handler writes it and the UI thread reads it in MSG_SWITCH_PORT.
	 */
	private volatile boolean mIsNodata = false;
	private volatile boolean mIsLandscape = true;
	private boolean mIsMounting = false;
	/**
	 * The group currently expanded in the list; it is -1 until the first expansion.
	 */
	private int mGroupSelectIndex = -1;
	private BglInt mViewerPosition = new BglInt();
	/**
	 * Together with mIsNeedUpdateFocusIndex, this hands a focus index from a viewer focus change
	 * or a group click to the next orientation switch message.
	 */
	private volatile int mNextFocusIndex = -1;
	private volatile boolean mIsNeedUpdateFocusIndex = false;
	/**
	 * Set just before playVideo is called. playVideo only acts while it is true and clears it
	 * afterwards, so taps in the list and the viewer are ignored during that window.
	 */
	private boolean mIsPlayVideo = false;
	private boolean mIsFinished = false;
	private boolean mIsSceneDestroy = false;
	private int mState;
	/**
	 * Loaded in this order as the frames of the flip transition by initFlipTransition.
	 */
	private static final String [] TRANSITION_B3D = {"TURN01.B3D", "TURN02.B3D", "TURN03.B3D", "TURN04.B3D", "TURN05.B3D", 
				"TURN06.B3D", "TURN07.B3D", "TURN08.B3D", "TURN09.B3D", "TURN10.B3D", "TURN11.B3D", 
				"TURN12.B3D", "TURN13.B3D", "TURN14.B3D", "TURN15.B3D", "TURN16.B3D", "TURN17.B3D",
				"TURN18.B3D", "TURN19.B3D", "TURN20.B3D", "TURN21.B3D"
			};

	/**
	 * A file waiting to be played after the flip animation. It is consumed and set to null by
	 * MSG_PLAY_VIDEO or by an orientation switch.
	 */
	private String mPlayFilename;

	/**
	 * The conductor must be a VideoRender. The controller registers itself on the video context
	 * before reading the activity and UI controller from it. UI controller events go back to the
	 * scene handler through setListener.
	 */
	public VideoRootController(String sName, BGLScenesConductor w) {
		super(sName, w);

		// mUICallback is a field initializer, so it is already assigned when the constructor body
		// runs here.
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);
		mRender = (VideoRender)w;
		mRender.getVideoContext().setRootController(this);
		mContext = mRender.getVideoContext();
		mActivitty = mContext.getActivity();
		mUIController = mActivitty.getUIController();
		mUIController.setListener(getHandler());

		// The list listeners installed here are removed on MSG_BUSY and restored on MSG_IDLE or
		// MSG_SWITCH_PORT, so clicks are ignored while data refreshes.
		mListView = mActivitty.getExpandableLayoutController().getListView();
		mListView.setSelection(0);
		mListView.setOnChildClickListener(mChildClickListener);
		mListView.setOnGroupClickListener(mGroupClickListener); // OnGroupClickListener未選定項目點下展開

	}
	
	public void setPlayVideoFile(String filename) {
		mPlayFilename = filename;
	}
	
	public void systemMessage(int iMessage) {
	}

	@Override
	public void handleMessage(BGLMessage msg) {
		
		// After MSG_EXIT or onSceneDestroy, every later message is dropped, including the forward
		// to the UI thread. onSceneCreated clears both flags.
		if(mIsFinished ||mIsSceneDestroy) return;

		mState = msg.what;
		// Only the what code is forwarded; arg1, arg2 and obj are not copied to the UI-thread
		// message.
		mUIHandler.sendEmptyMessage(msg.what);
		switch(msg.what) {
		case VideoConstants.MSG_BACK_PRESSED: // back key
			// Sends MSG_BACK only once per back press sequence. The flag is cleared only when MSG_EXIT
			// finds a video context.
			if(!mIsBackPressed) {
				getHandler().sendEmptyMessage(VideoConstants.MSG_BACK);
				mIsBackPressed = true;
			}
			 
			break;

		case VideoConstants.MSG_EXIT:
			mIsFinished = true;
			if (mRender.getVideoContext() != null){
				mRender.getVideoContext().destroyActivity();
				mIsBackPressed = false;
			}
			break;
		// Idle ends the animation lock, so a new viewer tap can start a flip, and resumes
		// thumbnail loading.
		case VideoConstants.MSG_IDLE:
			{
				Log.d(TAG, "MSG_IDLE");
				mIsPlayAnimation = false;
				if (mViewerLoadingManager != null) {
					mViewerLoadingManager.resume();
				}
				if(mFlipTransition != null) {
					mFlipTransition.setVisibile(View.VISIBLE);
				}
		     break;
			}
		// Starts a fetch; freshData returns at once if one is already running.
		case VideoConstants.MSG_BUSY:
			Log.d(TAG, "MSG_BUSY");
			freshData();
			break;
		case VideoConstants.MSG_CHECKDATA:
			Log.d(TAG, "MSG_CHECKDATA");
			mIsNodata = false;
			if (mVideoViewer != null) {
				// With no data, a placeholder title item replaces the viewer content, the viewer
				// is hidden and MSG_NODATA shows the no-data UI. Otherwise the viewer is rebuilt and
				// MSG_IDLE returns to idle.
				if (mNewDataList == null || mNewDataList.isEmpty()) {
					clearViewer();
					createEmptyItem();
					mVideoViewer.setVisibility(false);
					mIsNodata = true;
					getHandler().sendEmptyMessage(VideoConstants.MSG_NODATA);
				} else {
					mVideoViewer.setVisibility(true);
					clearViewer();
					updateViewer(getWorld());
					getHandler().sendEmptyMessage(VideoConstants.MSG_IDLE);
				}
			}

			// Ends the refresh started by freshData(). MSG_STORAGE_STOP_SCAN keeps polling until this is cleared.
			mIsFreshingData = false;
			break;

		case VideoConstants.MSG_STORAGE_STOP_SCAN: // wait for a running refresh before starting a new one
			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.pause();
			}
			// Example: if MSG_STORAGE_STOP_SCAN arrives during a fetch, it re-queues itself every
			// 300 ms until MSG_CHECKDATA clears the flag, and then queues MSG_BUSY 500 ms later.
			if (!mIsFreshingData) {
				getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_BUSY, 500);
			} else {
				getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_STORAGE_STOP_SCAN, 300);
			}
			break;
		case VideoConstants.MSG_PLAY_VIDEO: // flip animation finished
			// The UI handler takes the same message; the lock keeps the two from both playing.
			synchronized (mLock) {
				if (mPlayFilename != null && !mIsPlayVideo) {
					mIsPlayVideo = true;
					playVideo(mPlayFilename); // 播放影片
					mPlayFilename = null;
				}
			}

			// Idle follows 750 ms after any play message, whether or not a file was played.
			getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_IDLE, 750);
			break;
		// Thumbnail loading pauses during the flip animation and resumes on MSG_IDLE.
		case VideoConstants.MSG_TRANSITION: {
			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.pause();
			}
		}
		break;
		case VideoConstants.MSG_SWITCH_LAND:
			// Applies a focus index left by onFocusChange or a group click. Portrait handling in
			// MSG_SWITCH_PORT clears the same flag, so only one side consumes it.
			if (mIsNeedUpdateFocusIndex) {
				Log.e(TAG, "MSG_SWITCH_LAND");
				if (mVideoViewer != null) {
					Log.e(TAG, "MSG_SWITCH_LAND Focus = " + mNextFocusIndex);
					mViewerLoadingManager.resetFocusIndex(mNextFocusIndex);
					mNextFocusIndex = -1;

				}
				mIsNeedUpdateFocusIndex = false;
			}
			break;
		}
		// Forwarding happens for every message that was not dropped, including codes this switch
		// does not match.
		if (mViewerController != null) {
			mViewerController.handleBGLMessage(msg);
		}
		if (mPortraitController != null) {
			mPortraitController.handleBGLMessage(msg);
		}
	}


	/**
	 * Runs the base scene control first and then each sub-controller's control step.
	 */
	@Override
	public void control() { 
		super.control();
		if (mViewerController != null) {
			mViewerController.control();
		}
		if (mPortraitController != null) {
			mPortraitController.control();
		}
	}

	/**
	 * Maps a viewer index to a list group and expands that group, collapsing the previous one.
	 * Example with two groups of 3 and 5 videos: the start list is [0, 4, 12], so focus 6 first
	 * falls below 12 at i = 2, which gives group 1, and focus 0 gives group 0.
	 */
	public void onViewerFocusChange(int focus) {
		int iGroup = -1;
		if (mGroupNameList != null) {

			// With a single group, every focus maps to group 0 without consulting the start list.
			if (mGroupNameList.size() == 1) {
				iGroup = 0;
			} else {
				// Picks the group before the first recorded start index above focus. If focus lies
				// past every entry, iGroup stays -1 and the method returns without touching the list.
				for (int i = 0; i < mGroupFirstIndexList.size(); i++) {
					if (focus < mGroupFirstIndexList.get(i)) {
						iGroup = i - 1;
						break;
					}
				}
				// The list has one more entry than there are groups, so iGroup is at most the last
				// group; the clamp keeps it there.
				if (iGroup >= mGroupNameList.size()) {
					iGroup = mGroupNameList.size() - 1;
				}
			}
			
			int groupIndex = iGroup;
			try {
				Log.e(TAG, "onViewerFocusChange = " + focus + ",groupIndex=" + groupIndex);
				if (groupIndex < 0) {
					return;
				}
				if (mListView != null) {
					// Locks the list view object, which updateExpandableView also locks, so an
					// adapter swap and an expansion do not interleave.
					synchronized (mListView) {
						try {
							if (groupIndex != mGroupSelectIndex) {
								Log.d(TAG, "Landscape index = " + focus + ",groupIndex  = " + groupIndex);
								mListView.collapseGroup(mGroupSelectIndex);
							}
							mListView.expandGroup(groupIndex);
							// setSelectionEx only scrolls when the group row is already on screen.
							setSelectionEx(groupIndex);
							mIsCollapse = false;
							mGroupSelectIndex = groupIndex;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void render3D() {
		super.render3D();
	}

	@Override
	public void renderBackgroundImage() {
		super.renderBackgroundImage();
	}

	@Override
	public void renderImage() {
		super.renderImage();
	}

	/**
	 * Handles messages on the main looper. Most arrive as copies forwarded from handleMessage;
	 * MSG_SHOW_DIALOG is sent here directly from CallBack. It always returns true after passing
	 * the message to both sub-controllers.
	 */
	public Handler.Callback mUICallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			// Shows the busy cursor and detaches both list listeners so the list ignores clicks
			// until MSG_IDLE.
			case VideoConstants.MSG_BUSY:
				if (SHOW_LOG)
					Log.d(TAG,"ui  MSG_BUSY");
				if (mUIController != null)
				{
					mUIController.startCursor();
					mListView.setOnChildClickListener(null);
					mListView.setOnGroupClickListener(null);
				}
				break;
			case VideoConstants.MSG_IDLE:
				if (SHOW_LOG)
					Log.d(TAG,"ui  MSG_IDLE");
				if (mUIController != null) {
					mUIController.stopCursor();
					mUIController.hideNoData();
                    mListView.setOnChildClickListener(mChildClickListener);
                    mListView.setOnGroupClickListener(mGroupClickListener); 
				}
				break;
			// Stops the busy cursor, shows the no-data view and makes the UI controller visible.
			case VideoConstants.MSG_NODATA:
				Log.d(TAG,"MSG_NODATA  ...");
				if (mUIController != null) {
					mUIController.stopCursor();
					if(mIsLandscape)
					{
						mUIController.showControllers();
					}
					mUIController.showNodata();
					mUIController.hideControllers();
					mUIController.setVisibility(View.VISIBLE);
				}
				break;

			case VideoConstants.MSG_SHOW_DIALOG:
				Log.e(TAG, "VideoConstants.MSG_SHOW_DIALOG");
				mUIController.showWarningDialog();
				break;

			case VideoConstants.MSG_TRANSITION: // hide the warning dialog
				if (mUIController!= null) {    			 			
			    	   mUIController.hideWarningDialog();
			    	   mUIController.hideControllers();
    	        }
				break;

			// Rebuilds the list adapter from the lists that onRunFinish published, the same ones
			// the scene side uses for the viewer.
			case VideoConstants.MSG_CHECKDATA:
				Log.d(TAG, "ui MSG_CHECKDATA");
				updateExpandableView();
				break;
			case VideoConstants.MSG_BACK_PRESSED: // back key hides the controllers in landscape
				if(mIsLandscape)
				{
					mUIController.hideControllers();
				}
				break;
			case VideoConstants.MSG_ENTER:
				Log.d(TAG,"ui  MSG_ENTER");
				updateExpandableView();
				break;
			// Whichever handler takes mLock first consumes mPlayFilename, and the other then sees
			// null. Here playVideo still needs mIsPlayVideo to be true.
			case VideoConstants.MSG_PLAY_VIDEO: // flip animation finished; falls through to remove the child click listener
				synchronized (mLock) {
					if (mPlayFilename != null) {
						playVideo(mPlayFilename);
						mPlayFilename = null;
					}
				}
			case VideoConstants.MSG_EXIT:
				if (mListView != null) {
					mListView.setOnChildClickListener(null);
				}
				break;
			// When this copy comes from handleMessage, arg1 is 0 because only what is forwarded.
			case VideoConstants.MSG_LISTINDEX_CHANGE: // expand the group given in arg1
				if (mListView != null) {
					mListView.expandGroup(msg.arg1);
				}
				break;
			case VideoConstants.MSG_SWITCH_LAND: // landscape: hide the list
				mActivitty.getExpandableLayoutController().setVisibilty(View.INVISIBLE);
				mUIController.setVisibility(View.VISIBLE);
				break;
			case VideoConstants.MSG_SWITCH_PORT: // portrait: show the list
				// With data, the list is shown, any pending focus index is applied to pick the
				// expanded group, and the click listeners are restored. Without data, the no-data
				// view stays in front.
				if (!mIsNodata) {
					mUIController.setVisibility(View.INVISIBLE);
					mActivitty.getExpandableLayoutController().setVisibilty(View.VISIBLE);
					if (mIsNeedUpdateFocusIndex) {
						onViewerFocusChange(mNextFocusIndex);
						mNextFocusIndex = -1;
						mIsNeedUpdateFocusIndex = false;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					mListView.setOnChildClickListener(mChildClickListener);
					mListView.setOnGroupClickListener(mGroupClickListener);
				} else {
					mUIController.setVisibility(View.VISIBLE);
					mUIController.showNodata();
					mActivitty.getExpandableLayoutController().setVisibilty(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
			if (mViewerController != null) {
				mViewerController.handleUIMessage(msg);
			}
			if (mPortraitController!= null) {
				mPortraitController.handleUIMessage(msg);
			}
			return true;
		}

	};


	/**
	 * Works on shallow clones of the published lists, so if onRunFinish reassigns the mNew* fields
	 * meanwhile, the source handed to the adapter does not change. The inner video lists are still
	 * shared. The adapter is created once and reused, and it gets the list loading thread for
	 * thumbnails.
	 */
	private void updateExpandableView() {
		if (mNewDataList == null || mNewGroupNameList == null) {
			return;
		}
		ArrayList<ArrayList<VideoDataHelper.VideoData>> datalist = (ArrayList<ArrayList<VideoDataHelper.VideoData>>) mNewDataList.clone();
		ArrayList<String> groupNameList = (ArrayList<String>) mNewGroupNameList.clone();
		synchronized (mListView) {
			if (mAdapter == null) {
				mAdapter = new ExpandableListDataAdapter(mActivitty);
				mAdapter.setLoadingThread(mListViewLoadingThread);
			}
			if( groupNameList!=null && !groupNameList.isEmpty()) {
				mAdapter.setDataSource(groupNameList,datalist);
				Log.d(TAG,"updateExpandableView ..." + groupNameList.size());
			} else {
				Log.d(TAG,"updateExpandableView ..." + null);
				mAdapter.setDataSource(null,null);
			}

			// Every rebuild resets the list to group 0 expanded, and mGroupSelectIndex follows.
			if (mListView != null) {
				mListView.setAdapter(mAdapter);
				mListView.setSelectedGroup(0);
				mListView.expandGroup(0);
				mGroupSelectIndex = 0;
				mIsCollapse = false;
				mAdapter.notifyDataSetChanged();	
			}
			mAdapter.notifyDataSetChanged();

		}
	}

	public ExpandableListView getExpandableView() {
		return mListView;
	}

	/**
	 * Does nothing unless mIsPlayVideo is true, and always clears it afterwards. A null or empty
	 * name, or a file that no longer exists, starts nothing. Otherwise it opens
	 * VideoPlayerActivity with the file Uri as intent data, using request code 0.
	 */
	public void playVideo(String filename)
	{
		if(mIsPlayVideo) {
			if (filename != null) {
				try{
					if (filename.length() != 0) {
						Log.d(TAG, "Source name = " +filename);
						File inputFile = new File(filename);
						if (inputFile != null && inputFile.exists())
						{
							Uri ImgUri = Uri.fromFile(inputFile); // path is the absolute path.
							Intent it = new Intent();
							it.setData(ImgUri);
							it.setClass(mContext.getActivity(), VideoPlayerActivity.class);
							try
							{
								mActivitty.startActivityForResult(it, 0);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			mIsPlayVideo = false;
		}
	}
	
	//add new playback
	public void playVideoEx(String filename)
	{
		// Uses the same guard and flag clearing as playVideo, but passes the path as the
		// "Filename" extra instead of as the intent data.
		if(mIsPlayVideo) {
			if (filename != null) {
				try{
					if (filename.length() != 0) {
						Log.d(TAG, "Source name = " +filename);
						File inputFile = new File(filename);
						if (inputFile != null && inputFile.exists())
						{
							Intent it = new Intent();
							it.putExtra("Filename", filename);
							it.setClass(mContext.getActivity(), VideoPlayerActivity.class);
							try
							{
								mActivitty.startActivityForResult(it, 0);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			mIsPlayVideo = false;
		}
	}

	public Viewer getVideoViewer() {
		return mVideoViewer;
	}

	@Override
	public void onFinalization() {
	}

	@Override
	public BGLWorld onInitialization() {
		// Builds the world, a viewer that stays hidden until data arrives, and a camera sized to
		// the render surface. It then creates the resource archive manager and loads the flip
		// transition frames into the world before creating the sub-controllers.
		BGLWorld w = new BGLWorld(true);
		
		mVideoViewer = new Viewer(null, true);
		mVideoViewer.setViewRenderRect(mRender.getWidth(), mRender.getHeight());
		mActiveCamera = new BGLCamera(mVideoViewer.getDefaultInitData().mCamera, mRender.getWidth(), mRender.getHeight());
		Log.d(TAG, "createScene");
		mVideoViewer.createScene(w, mActiveCamera);
		mVideoViewer.setVisibility(false);
		try {
			Resources res = mRender.getActivity().getResources();
			// A failure here is only logged. Later calls to selectBglResourceFile depend on this
			// manager.
			mResCombineManager = ResCombineManager.initCombineInstantce(mRender.getActivity(), res, R.raw.resource_split);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mFlipTransition = new FlipTransition();
		
		initFlipTransition(w);
		
		mViewerController = new VideoViewerController(mRender, this);
		mPortraitController = new PortraitViewController(mRender, this);

		return w;
	}


	/**
	 * Fills the viewer with one title object as a placeholder. It is stored under "dummy", which
	 * is how clearViewer knows to release only this object.
	 */
	private void createEmptyItem() {
		// Selecting the archive makes the model name below load from VIDEOPLAYER.B3Z; passing null
		// afterwards deselects it for later loads.
		mResCombineManager.selectBglResourceFile("VIDEOPLAYER.B3Z");
		BGLVideoObject obj = new BGLVideoObject(getWorld(), "4video.b3d", true); // VIDEO: Viewer Title
		Item item = new Item();
		item.mB3D = obj;
		item.mParam = null;
		item.mIsTitle = true; // VIDEO: Viewer Title
		mVideoViewer.insertList(new Item [] {item},1);
		ArrayList<BGLVideoObject> list = new ArrayList<BGLVideoObject>();
		list.add(obj);
		mObjectList.put("dummy", list);
		mResCombineManager.selectBglResourceFile(null);
	}

	/**
	 * Publishes both lists and queues MSG_CHECKDATA while holding mLock, and skips both once the
	 * controller has finished, so a late fetch result is dropped after exit.
	 */
	private VideoDataKeeper.Listener mDataFetchListener = new VideoDataKeeper.Listener() {
		public void onRunFinish() {
			// Publishes the new lists under mLock and queues MSG_CHECKDATA, unless the controller has
			// already finished.
			synchronized (mLock) {
				if (mIsFinished == false) {
					mNewGroupNameList = mDataKeeper.getGroupNameList();
					mNewDataList = mDataKeeper.getDataList();
					getHandler().sendEmptyMessage(VideoConstants.MSG_CHECKDATA);
				}
			}
		}
	};

	/**
	 * Set by freshData and cleared only by MSG_CHECKDATA; MSG_STORAGE_STOP_SCAN polls it.
	 */
	private boolean mIsFreshingData = false;
	/**
	 * Guards publishing a fetch result and consuming mPlayFilename.
	 */
	private Object mLock = new Object();
	/**
	 * The latest fetch result, replaced whole by onRunFinish and read by both the scene handler
	 * and the UI thread, hence volatile.
	 */
	private volatile ArrayList<String> mNewGroupNameList  = new ArrayList<String>();
	private volatile ArrayList<ArrayList<VideoDataHelper.VideoData>> mNewDataList = new ArrayList<ArrayList<VideoDataHelper.VideoData>>();

	/**
	 * Pauses thumbnail loading, cancels any keeper still held, and starts a new one. The new
	 * keeper reports through mDataFetchListener and also receives the scene handler.
	 */
	private void freshData() {
		Log.e(TAG, "freshData() START");
		// Only one fetch runs at a time. The flag is cleared when MSG_CHECKDATA is handled.
		if (mIsFreshingData) {
			return;
		}
		mIsFreshingData = true;
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.pause();
		}
		if(mDataKeeper != null) {
			mDataKeeper.setCancel();
			mDataKeeper = null;
		}
		mDataKeeper = new VideoDataKeeper(mRender.getActivity(), getHandler(), mDataFetchListener);
		mDataKeeper.start();

	}

	/**
	 * The loading manager stays paused until data arrives. A placeholder item fills the viewer,
	 * and MSG_BUSY starts the first fetch. The flags are reset so messages are handled again after an
	 * earlier destroy.
	 */
	@Override
	public void onSceneCreated() {
		// Runs first so that mIsLandscape is set and the matching switch message is queued before
		// the first fetch.
		onSurfaceChanged();
		mViewerLoadingManager = new LoadingManager(mActivitty);
		mViewerLoadingManager.setListener(this);
		mViewerLoadingManager.pause();
		// The list thumbnail thread reports to mUIHandler; its results go to
		// mListViewLoadingThreadCallback.
		mListViewLoadingThread = new LoadingThread(mActivitty, mUIHandler, mListViewLoadingThreadCallback);
		mListViewLoadingThread.start();

		if (mViewerController != null) {
			mViewerController.onCreate();
		}
		if( mPortraitController != null){
			mPortraitController.onCreate();	
		}
		
		clearViewer();
		createEmptyItem();
	
		getHandler().sendEmptyMessage(VideoConstants.MSG_BUSY);
		// The viewer starts sending events to this controller only after the placeholder item is
		// in place.
		mVideoViewer.registerEventHandler(this);
		
		mIsFinished = false;
		mIsSceneDestroy = false;
	}

	public LoadingManager getViewLoadingManager() {
		return mViewerLoadingManager;
	}

	public boolean isNodata() {
		return mIsNodata;
	}

	private BGLVideoObject createTitleObject(BGLWorld w, String b3dname, String groupname) {
		BGLVideoObject obj = new BGLVideoObject(w, b3dname, true);
		obj.setGroupName(groupname);
		return obj;
	}

	/**
	 * Turns each group into one title item followed by one item per video, inserted as a separate
	 * list into the viewer, and records each group's start index. It then hands the objects and
	 * items to the loading manager and resumes it. Empty or null group lists leave the viewer
	 * empty and the start list null.
	 */
	private void updateViewer(BGLWorld w) {
		Log.e(TAG, "Update viewer");
		
		if (mGroupFirstIndexList != null) {
			mGroupFirstIndexList.clear();
			mGroupFirstIndexList = null;
		}
			
		ArrayList<String> GroupNameList = mNewGroupNameList;
		ArrayList<ArrayList<VideoDataHelper.VideoData>> dataList = mNewDataList;
		if(GroupNameList != null && !GroupNameList.isEmpty()) {
			mGroupFirstIndexList = new ArrayList<Integer>();
			mGroupFirstIndexList.add(0);
			mResCombineManager.selectBglResourceFile("VIDEOPLAYER.B3Z");
			ArrayList<ArrayList<Item>> itemRowList = new ArrayList<ArrayList<Item>>();
			ArrayList<ArrayList<BGLVideoObject>> objList = new ArrayList<ArrayList<BGLVideoObject>>();
			for (int i = 0; i < GroupNameList.size(); i++) {

				String groupname = GroupNameList.get(i);
				ArrayList<Item> itemlist = new ArrayList<Item>();
				ArrayList<BGLVideoObject> bglList = new ArrayList<BGLVideoObject>();
				Item [] items = new Item [dataList.get(i).size() + 1];

				BGLVideoObject titleObj = createTitleObject(w, "4video.b3d", groupname); // VIDEO: Viewer Title
				items[0] = new Item();
				items[0].mB3D = titleObj;
				items[0].mParam = null;
				items[0].mIsTitle = true; // VIDEO: Viewer Title
				itemlist.add(items[0]);
				bglList.add(titleObj);
				ArrayList<VideoDataHelper.VideoData> videolist = dataList.get(i);
				// first viewer index of the next group: rows of 4 items
				int iNum = (videolist.size()/ 4 + 1) * 4;
				iNum += mGroupFirstIndexList.get(i);
				mGroupFirstIndexList.add(iNum);
				Log.d(TAG," insert group = " + groupname );
				for (int j = 0; j < videolist.size(); j ++) {
					VideoDataHelper.VideoData data = videolist.get(j);
					// A group with n videos thus occupies items 0 to n, n + 1 entries in total.
					int index = j + 1; // slot 0 holds the title item
					items[index] =  new Item();
					BGLVideoObject child = new BGLVideoObject(w, "4video.b3d", true);
					child.setGroupName(null);
					items[index].mB3D = child;
					items[index].mParam = data;
					items[index].mIsTitle = false;
					child.setVideoData(data);
					bglList.add(child);
					itemlist.add(items[index]);
					Log.d(TAG," data name = " + data.mDisplayName);
				}

				objList.add(bglList);
				mObjectList.put(GroupNameList.get(i), bglList);
				mVideoViewer.insertList(items, items.length);
				itemRowList.add(itemlist);
			}
			mVideoViewer.setDefaultCameraPosition();
			mResCombineManager.selectBglResourceFile(null);
			// Thumbnail loading resumes only after the viewer holds the new items; clearViewer
			// left it paused and detached.
			if(mViewerLoadingManager != null) {
				mViewerLoadingManager.setViewer(mVideoViewer);
				mViewerLoadingManager.setObjectList(objList);
				mViewerLoadingManager.setItemList(itemRowList);
				mViewerLoadingManager.setListener(this);
				mViewerLoadingManager.resume();
			}
		}
		// The current lists are the same objects as the published ones, not copies, so clearing
		// one clears the other.
		mGroupNameList = mNewGroupNameList;
		mDataList = mNewDataList;
	}

	/**
	 * Detaches the loading manager first so it no longer touches the objects. Each object is then
	 * released, and all are deleted only after every release. Finally the viewer is emptied and
	 * both current lists are cleared and set to null, which makes restoreResources return early
	 * until the next updateViewer.
	 */
	private void clearViewer() {
		Log.d(TAG,"clearViewer()");
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.pause();
			mViewerLoadingManager.setViewer(null);
			mViewerLoadingManager.setItemList(null);
			mViewerLoadingManager.setObjectList(null);
		}
		if(mObjectList.get("dummy") == null) {
			Log.d(TAG,"Object list size" + mObjectList.size() + " groupname size =" + mGroupNameList.size());
			for (int i = 0; i < mGroupNameList.size(); i++) {
				String group = mGroupNameList.get(i);
				ArrayList<BGLVideoObject> list = mObjectList.get(group);
				Log.d(TAG,"group name = " + group);
	
				if(list != null) {
					for (int j = 0; j < list.size(); j++) {
						list.get(j).release();
					}
				}
			}
			for (int i = 0; i < mGroupNameList.size(); i++) {
				String group = mGroupNameList.get(i);
				ArrayList<BGLVideoObject> list = mObjectList.get(group);
				if(list != null) {
					for (int j = 0; j < list.size(); j++) {
						list.get(j).delete();
					}
				}
				list.clear();
			}
		} else {
			ArrayList<BGLVideoObject> list = mObjectList.get("dummy");
			list.get(0).release();
			list.get(0).delete();
			Log.d(TAG,"Dummy release object list size = " + mObjectList.size());
		}
		mObjectList.clear();

		mVideoViewer.clearAll();
		if (mGroupNameList != null) {
			mGroupNameList.clear();
			mGroupNameList = null;
		}
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
	}

	@Override
	public void onSceneDestroy() {
		// Set first so that any message still arriving is ignored. Queued messages, those forwarded
		// to the UI handler too, are removed before the fields below are nulled.
		mIsSceneDestroy = true;
		// Also clears messages the scene handler forwarded to the UI thread, so no UI callback
		// runs against the fields nulled below.
		getHandler().removeMessages();	
		mUIHandler.removeCallbacksAndMessages(null);
		if (mDataKeeper != null) {
			// The keeper is released before it is interrupted and dropped; its listener ignores
			// results once mIsFinished is set.
			mDataKeeper.release();
			mDataKeeper.interrupt();
			mDataKeeper = null;
		}
		Log.e(TAG,"onSceneDestroy");
		if (mUIController != null) {
			mUIController = null;
		}		
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		if (mListView != null) {
			mListView = null;
		}
		if (mViewerController != null) {
			mViewerController.onDestroy();
		}
		if (mPortraitController != null) {
			mPortraitController.onDestroy();
		}

		if (mVideoViewer != null) {
			// Unregistered before the objects are released, so no tap reaches CallBack with a
			// deleted object.
			mVideoViewer.unRegisterEventHandler(this);
			clearViewer();			
			mVideoViewer.destroyViewer();
			mVideoViewer = null;
		}
		if (mResCombineManager != null) {
			mResCombineManager.destroy();
			mResCombineManager = null;
		}
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.destroyManager();
			mViewerLoadingManager = null;
		}
		if (mListViewLoadingThread != null) {
			mListViewLoadingThread.toShutDown();
			mListViewLoadingThread = null;
		}
		if (mGroupNameList != null) {
			
			mGroupNameList.clear();
			mGroupNameList = null;
		}
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		// The gray bitmap is static, so it is recycled and set to null here; the next
		// getGrayColorBitmap call creates a fresh one.
		if (mDefaultGrayBitmap != null && !mDefaultGrayBitmap.isRecycled()) {
			mDefaultGrayBitmap.recycle();
			mDefaultGrayBitmap = null;
		}

	}

	/**
	 * Reloads the resources of every group object after a context loss. It returns early while
	 * mDataList is null or empty, which includes the time the placeholder is shown, and then asks
	 * both sub-controllers to restore theirs.
	 */
	@Override
	public void restoreResources() { 
		if(mDataList == null ||mDataList.isEmpty()) {
			return;
		}
		for (int i = 0; i < mGroupNameList.size(); i++) {
			String name = mGroupNameList.get(i);
			ArrayList<BGLVideoObject> list = mObjectList.get(name);
			for (int j = 0; j < list.size(); j++) {
				BGLVideoObject obj = list.get(j);
				if (obj != null) {
					obj.restoreResource();
				}
			}
		}
		if (mViewerController != null) {
			mViewerController.restoreResource();
		}
		if (mPortraitController != null) {
			mPortraitController.restoreResource();
		}
	}

	public void onSwitchLandscape() {
		Log.d(TAG, "onSwitchLandscape ");
		// Queues the landscape switch; if a tap marked playback as pending, the player starts
		// right away instead of waiting for the flip.
		getHandler().sendEmptyMessage(VideoConstants.MSG_SWITCH_LAND);

		if(mIsPlayVideo) {			
			playVideo(mPlayFilename);
			mPlayFilename = null;
		}
	}

	public void onSwitchPortrait() {
		Log.d(TAG, "onSwitchPortrait ");
		getHandler().sendEmptyMessage(VideoConstants.MSG_SWITCH_PORT);

		if(mIsPlayVideo) {
			playVideo(mPlayFilename);
			mPlayFilename = null;
		}
	}

	/**
	 * Compares the default display width and height; a square display counts as not portrait.
	 */
	private boolean isPortrait() {
		int w = mRender.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int h = mRender.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		return w < h;
	}

	/**
	 * A display wider than tall counts as landscape and is handled on the scene handler. Any other
	 * shape counts as portrait and is handled on the UI handler, where onSwitchPortrait and the
	 * portrait controller run.
	 */
	public void onSurfaceChanged() {
		int w = mRender.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int h = mRender.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		if (w > h) {
			mIsLandscape = true;
			getHandler().post(new Runnable(){
				public void run() {
					onSwitchLandscape();
					if (mViewerController != null) {
						mViewerController.onSurfaceChanged();
					}
				}
			});
		} else {
			mIsLandscape = false;
			mUIHandler.post(new Runnable(){
				public void run() {
					onSwitchPortrait();
					if (mPortraitController != null) {
						mPortraitController.onSurfaceChanged();

					}
				}
			});
		}
	}

	/**
	 * Only the landscape viewer controller sees touches, and this method always reports the event
	 * as consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        if(mViewerController != null) {
        	mViewerController.dispatchTouchEvent(event);
        }
       
        return true;
	}

	/**
	 * Converts a packed list position into an index among the on-screen children. It returns null
	 * when the row is off screen, when the list is gone, or on any exception.
	 */
	private View getVisibleListItemView(long packedPosition) {
		View view = null;
		if(mListView != null) {
			try {
			 	int pos = mListView.getFlatListPosition(packedPosition);
		        pos -= mListView.getFirstVisiblePosition();
		        view = mListView.getChildAt(pos);
			} catch (Exception e) {
				
			}
		}
		return view;
	}

	private ExpandableListDataAdapter mAdapter;
	private ExpandableListView mListView;
	private boolean mIsCollapse = true;
	private LoadingThread mListViewLoadingThread;
	/**
	 * A finished thumbnail job goes to the adapter while one exists and the controller is still
	 * running; otherwise the job is destroyed here.
	 */
	private LoadingThread.CallBack mListViewLoadingThreadCallback = new LoadingThread.CallBack() {
		public void onFinished(VideoRunnable run) {
			if (mIsFinished) {
				run.destroy();
			} else if (mAdapter != null) {
				mAdapter.onFinishedEx(run);
			} else {
				run.destroy();
			}
		}

		public void onDestroy() {
		}
	};

	private ExpandableListView.OnGroupCollapseListener mGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		public void onGroupCollapse(int groupPosition) {
			if (SHOW_LOG)
				Log.d(TAG, "onGroupCollapse = " + groupPosition);
		}
	};
	private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		public void onGroupExpand(int groupPosition) {
			if (SHOW_LOG)
				Log.d(TAG, "onGroupExpand = " + groupPosition);
		}
	};
	/**
	 * Toggles the clicked group, or moves the expansion from the old group to a new one. It
	 * records the group's first viewer index for the next switch to landscape. For example, with
	 * starts [0, 4, 12], a click on group 1 stores 4. While a video is starting, it returns false
	 * and leaves the click to the list.
	 */
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
			if(!mIsPlayVideo){  				
				Log.d(TAG, "group Position = " + groupPosition + 
						" mGroupSelectIndex = " + mGroupSelectIndex + " ,mNextFocusIndex" + mNextFocusIndex);
				if (mGroupSelectIndex != groupPosition) {
					mListView.collapseGroup(mGroupSelectIndex);
					mListView.expandGroup(groupPosition);
					mIsCollapse = false;
				} else if (mIsCollapse) {
					mListView.expandGroup(groupPosition);
					mIsCollapse = false;
				} else {
					mListView.collapseGroup(groupPosition);
					mIsCollapse = true;
				}
				setSelectionEx(groupPosition);
				mNextFocusIndex = mGroupFirstIndexList.get(groupPosition);
				mIsNeedUpdateFocusIndex = true;
				mGroupSelectIndex = groupPosition;
				return true;
			}

			return false;
		}

	};


	/**
	 * For a child row showing a VideoItemView, an unsupported file only shows a toast. Otherwise
	 * the file plays at once, without the flip animation. Any click while no video is starting is
	 * reported as handled.
	 */
	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			if(!mIsPlayVideo) {
				Log.e(TAG,"onChildClick");
				if(v instanceof VideoItemView)
				{
					VideoItemView itemview = (VideoItemView) v;
					VideoDataHelper.VideoData data = itemview.getData();
					if (itemview == null || data == null )  return false;
					if(data.mIsUnSupport){
						Toast.makeText(mActivitty, R.string.file_warning, Toast.LENGTH_SHORT).show();
					}else {
						if(!mIsPlayVideo){
							if (itemview != null) {
								try{
									if (data != null && data.mVideoData != null) {
										setPlayVideoFile(data.mVideoData);
										mIsPlayVideo = true;
										playVideo(data.mVideoData); // 播放影片
									}
								} catch(Exception e) {
								}
							} else {
								Log.e(TAG,"View is null");
							}
						}
					}

				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Creates the gray bitmap on the first call and reuses it after that, so later calls get the
	 * first call's size whatever they pass.
	 */
	public static Bitmap getGrayColorBitmap(int width, int height) {
		if(mDefaultGrayBitmap == null) {
			mDefaultGrayBitmap = fillGrayColor(width, height);
		}
		return mDefaultGrayBitmap;
	}

	private static Bitmap mDefaultGrayBitmap = null;
	/**
	 * Fills an RGB_565 bitmap with gray. If creation fails, the exception is printed and null is
	 * returned.
	 */
	private static Bitmap fillGrayColor(int width, int height) {
		Bitmap bitmap = null;
		try{
			bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			canvas.drawColor(Color.GRAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public FlipTransition getFilpTransition() {
		return mFlipTransition;
	}

	@Override
	public void onPause() {
		// Pauses thumbnail loading together with the scene; onResume resumes it.
		super.onPause();
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.pause();
		}
		if (mViewerController != null) {
			mViewerController.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mViewerLoadingManager != null) {
			mViewerLoadingManager.resume();
		}
		if (mViewerController != null) {
			mViewerController.onResume();
		}
	}
	
	/**
	 * Frees the flip frames. After this, CallBack no longer starts a flip and MSG_IDLE skips the
	 * visibility reset.
	 */
	public void destroyTransition() {
		if(mFlipTransition != null) {
			mFlipTransition.destroy();
			mFlipTransition = null;
		}
	}
	
	/**
	 * Loads each name in TRANSITION_B3D from VIDEOPLAYER.B3Z as a visible object and hands the
	 * whole ordered list to the transition.
	 */
	private void initFlipTransition(BGLWorld w) {
		mResCombineManager.selectBglResourceFile("VIDEOPLAYER.B3Z");
		if(mFlipTransition!= null) {
			ArrayList<BGLObject> objlist = new ArrayList<BGLObject>();
			for (int i = 0; i < TRANSITION_B3D.length; i ++) {
				BGLObject obj = new BGLObject(w, TRANSITION_B3D[i], true);
				obj.setVisibility(View.VISIBLE);
				objlist.add(obj);
			}
			mFlipTransition.addObject(objlist);
		}
		
		mResCombineManager.selectBglResourceFile(null);
	}
	
	/**
	 * Posts to the list view so the flat position is computed when the post runs rather than now.
	 */
	private void setSelection(int index) {
		final int groupIndex = index;
		mListView.post(new Runnable() {

			public void run() {
				long packedPosition = ExpandableListView
				.getPackedPositionForGroup(groupIndex);
				int flatPosition = mListView
				.getFlatListPosition(packedPosition);
				Log.d(TAG, "childIndex = " + flatPosition);
				mListView.setSelection(flatPosition);

			}


		});


	}
	

	/**
	 * Computes the flat position of the group row and scrolls to it only when that row has an
	 * on-screen child.
	 */
	private void setSelectionEx(int index) {
		long packedPosition = ExpandableListView
		.getPackedPositionForGroup(index);
		int flatPosition = mListView
		.getFlatListPosition(packedPosition);
		// Selection is only applied when that row is on screen.
		if (mListView.getChildAt(flatPosition - mListView.getFirstVisiblePosition()) != null) {
			mListView.setSelection(flatPosition);
		}
	}
	
	@Override
	protected boolean onKeyEvent( int keyCode,  KeyEvent event ) {
		Log.d(TAG,"onKeyEvent = " + keyCode);
		if (mViewerController != null) {
			// Back becomes MSG_BACK_PRESSED only once the viewer controller exists. The event still goes on
			// to the base class.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				getHandler().sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);
			}
		}

		return super.onKeyEvent(keyCode, event);
	}

	@Override
	public void onFocusChange(int focus) {
		Log.e(TAG, "onFocusChange = " + focus);
		// Negative indexes are ignored. A valid one is applied on the next orientation switch,
		// MSG_SWITCH_LAND or MSG_SWITCH_PORT.
		if (focus >= 0) {
			mNextFocusIndex = focus;
			mIsNeedUpdateFocusIndex = true;
		}
	}

	@Override
	public void CallBack(EventHandler ieh, int et, Item item, int iLsit, int iItem, int X, int Y) {

		if (item != null && !item.mIsTitle) // VIDEO: Viewer Title
		{
			BGLVideoObject obj = (BGLVideoObject)item.mB3D;
			if (obj != null && obj.getLoaded()) {
				if (obj.IsUnSupportFormat()) {
					Log.e(TAG, "UnSupport ...");
					mUIHandler.sendEmptyMessage(VideoConstants.MSG_SHOW_DIALOG);
				} else if (!mIsPlayAnimation && mFlipTransition != null) {
					Log.e(TAG,"**** mIsPlayFlip ...");
					mFlipTransition.start(getCamera(), item);
					
					getHandler().sendEmptyMessage(VideoConstants.MSG_TRANSITION);
					// Blocks further flips until MSG_IDLE clears it, so repeated taps during the
					// animation are ignored.
					mIsPlayAnimation = true;
				
					VideoDataHelper.VideoData data = (VideoDataHelper.VideoData)item.mParam;
					setPlayVideoFile(data.mVideoData);
					mIsPlayVideo = true;	
				}
			}
		}
	}


}
