/*
 * Lets the user pick a wake-up word from a list with audio previews. The launch intent supplies
 * the preselected index and a word type. With type 0, the pick is returned to the caller as a
 * result extra; otherwise it is written straight into WakeupConfigManager. The list adapter
 * requests previews through onCode, AudioPlayer plays the matching clip, and playback callbacks
 * push the play state back to the adapter. For type 1 the screen marks training active and pauses
 * wake-up while shown, undoing both in onStop.
 */
package com.vivo.tormevan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.wakeup.ui.WakeupWordChooseAdapter;

import audio.AudioPlayer;
import audio.PlaybackListener;

import app.wakeup.WakeupConfigManager;

import app.listener.CodeCallback;

import app.util.TormeVanLog;
import app.util.TormeVanUtils;

public class WakeupWordSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, PlaybackListener, CodeCallback {
    private ListView listView;
    private AudioPlayer wakeupWordController;
    private WakeupWordChooseAdapter wordAdapter;
    private Intent launchIntent;
    private int selectIndex = 0;
    private int wordType = 0;

    /**
     * Uses the same extra key the caller passed in, so the caller reads back its original index or
     * the new pick.
     */
    private Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("key_wakeupword_type", selectIndex);
        return intent;
    }

    /**
     * Runs after BaseActivity.onCreate has inflated getLayoutId and set up the toolbar, which is
     * why both lookups here succeed. A missing launch intent leaves index and type at 0.
     */
    private void initViews() {
        listView = (ListView) findViewById(2131296932);
        if (launchIntent != null) {
            try {
                selectIndex = launchIntent.getIntExtra("key_wakeupword_type", 0);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("WakeupWordSelectActivity", "initViews exception", e);
                selectIndex = 0;
            }
            try {
                wordType = launchIntent.getIntExtra("word_type", 0);
            } catch (Exception e2) {
                TormeVanLog.logErrorWithThrowable("WakeupWordSelectActivity", "initViews exception", e2);
                wordType = 0;
            }
        }
        TormeVanLog.logDebug("WakeupWordSelectActivity", "mSelectIndex is :" + selectIndex + " , mWordType is : " + wordType);
        // The adapter starts with selectIndex marked. This activity serves as its code callback
        // for preview requests and as its item click listener.
        wordAdapter = new WakeupWordChooseAdapter(getApplicationContext(), selectIndex, false);
        wordAdapter.setCallback(this);
        wordAdapter.setOnItemClickListener(this);
        listView.setAdapter(wordAdapter);
        // The arrow applies the selection before finishing, so a type 0 result is set while the
        // activity is still running.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WakeupWordSelectActivity.this.applySelection();
                WakeupWordSelectActivity.this.finish();
            }
        });
    }

    @Override
    public void onPlayStart(int i) {
        // Maps the clip that started back to an adapter play state. The clip played for code 0
        // gives state 0, and the clip played for code 1 gives state 1; any other clip is ignored.
        if (i == 2131689495) {
            WakeupWordChooseAdapter wakeupWordChooseAdapter = wordAdapter;
            if (wakeupWordChooseAdapter != null) {
                wakeupWordChooseAdapter.updatePlayState(0);
                return;
            }
            return;
        }
        if (i == 2131689493) {
            WakeupWordChooseAdapter wakeupWordChooseAdapter2 = wordAdapter;
            if (wakeupWordChooseAdapter2 != null) {
                wakeupWordChooseAdapter2.updatePlayState(1);
            }
        }
    }

    @Override
    public void onPlayStop(int i) {
        // Any stop resets the play state to -1, whichever clip was playing.
        WakeupWordChooseAdapter wakeupWordChooseAdapter = wordAdapter;
        if (wakeupWordChooseAdapter != null) {
            wakeupWordChooseAdapter.updatePlayState(-1);
        }
    }

    @Override
    public void onCode(int i) {
        // Codes 0 and 1 from the adapter choose which clip to preview. Other codes, or a player
        // that is not set, do nothing.
        AudioPlayer controller = wakeupWordController;
        if (controller != null) {
            if (i == 0) {
                controller.play(2131689495);
            } else if (i == 1) {
                controller.play(2131689493);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 2131492895;
    }

    @Override
    protected int getTitleRes() {
        return 2131755150;
    }

    @Override
    protected void onDataChanged(int[] iArr) {
        // Theme data changes only redraw the list; the array itself is not used.
        WakeupWordChooseAdapter wakeupWordChooseAdapter = wordAdapter;
        if (wakeupWordChooseAdapter != null) {
            wakeupWordChooseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRefresh() {
        WakeupWordChooseAdapter wakeupWordChooseAdapter = wordAdapter;
        if (wakeupWordChooseAdapter != null) {
            wakeupWordChooseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applySelection();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        launchIntent = getIntent();
        initViews();
        // Training is marked active for type 1 before the first onResume also pauses wake-up.
        if (wordType == 1) {
            TormeVanUtils.setTrainingActive(true);
        }
        // The player is created once here and released in onStop.
        wakeupWordController = new AudioPlayer(getApplicationContext());
        wakeupWordController.setPlaybackListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The clicked position becomes the new index and is applied at once. For type 0 this only
        // updates the pending result.
        selectIndex = i;
        applySelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wordType == 1) {
            TormeVanUtils.setTrainingActive(true);
            // Wake-up is paused on every resume for type 1. onStop resumes it only if it is still
            // paused.
            WakeupConfigManager.pauseWakeup();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioPlayer controller = wakeupWordController;
        if (controller != null) {
            controller.release();
        }
        if (wordType == 1) {
            TormeVanUtils.setTrainingActive(false);
            if (WakeupConfigManager.isWakeupPaused()) {
                WakeupConfigManager.resumeWakeup();
            }
        }
    }

    public void applySelection() {
        // Type 0 only sets RESULT_OK (-1) with the index. Any other type saves the index as the
        // word type and applies the word looked up for it. For example, index 1 with type 1 stores
        // 1 and applies getWakeupWordForType(context, 1).
        if (wordType == 0) {
            setResult(-1, createResultIntent());
            return;
        }
        WakeupConfigManager.setWakeupWordType(selectIndex);
        WakeupConfigManager.applyWakeupWord(getApplicationContext(), WakeupConfigManager.getWakeupWordForType(getApplicationContext(), selectIndex));
    }
}
