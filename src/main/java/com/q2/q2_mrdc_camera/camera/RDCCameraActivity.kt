/*
 * Works through a queue of check sides with the system camera. onCreate fills the queue,
 * takeNextPicture asks the camera for the side at the head, and the picture callback files it and
 * loops until the queue is empty. Pictures are written to files under filesDir/rdc, passed to the
 * camera as FileProvider URIs, with a small JSON file beside each one. The result Intent gathers
 * file extras as sides finish and is returned with RESULT_OK at the end.
 */
package com.q2.q2_mrdc_camera.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.q2.app.core.R
import org.json.JSONObject
import java.io.File

/**
 * Takes the check's pictures through the system camera, one side after the other, into files this
 * app owns, and returns them with their submission data under the keys the host reads.
 */
class RDCCameraActivity : AppCompatActivity() {

    /**
     * Sides still to take, head first. The head is removed only after its picture succeeds.
     */
    private val sides = mutableListOf<String>()
    private val result = Intent()
    /**
     * The file for the picture in progress; set before each launch and read back by addToResult.
     */
    private lateinit var image: File

    /** A picture not taken ends the capture with an error. */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) {
            addToResult(sides.removeAt(0))
            takeNextPicture()
        } else {
            // A fresh Intent is returned, so sides already taken are not passed back on cancel.
            setResult(
                Activity.RESULT_CANCELED, Intent()
                    .putExtra(KEY_ERROR_TITLE, getString(R.string._t_mob_rdc_capture_cancelled_title))
                    .putExtra(KEY_ERROR_MESSAGE, getString(R.string._t_mob_rdc_capture_cancelled_message))
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matching ignores case, so "BACK" takes the back side alone. Null or any other value
        // takes both sides, front first.
        when (intent.getStringExtra(EXTRA_REQUIRED_CHECK_CAPTURE)?.lowercase()) {
            FRONT -> sides.add(FRONT)
            BACK -> sides.add(BACK)
            else -> sides.addAll(listOf(FRONT, BACK))
        }
        takeNextPicture()
    }

    private fun takeNextPicture() {
        if (sides.isEmpty()) {
            setResult(Activity.RESULT_OK, result)
            finish()
            return
        }
        val dir = File(filesDir, "rdc").apply { mkdirs() }
        // Both sides share one directory and differ only by name, such as check_front.jpg; taking
        // a side again overwrites its file.
        image = File(dir, "check_${sides[0]}.jpg")
        takePicture.launch(FileProvider.getUriForFile(this, AUTHORITY, image))
    }

    private fun addToResult(side: String) {
        // For the back this gives check_back_submission_data.json, holding the side, the file
        // name, its byte size and the capture time in epoch milliseconds.
        val submissionData = File(image.parentFile, "check_${side}_submission_data.json")
        submissionData.writeText(
            JSONObject()
                .put("side", side)
                .put("image", image.name)
                .put("size", image.length())
                .put("capturedAt", System.currentTimeMillis())
                .toString()
        )
        // Any side other than FRONT is filed as back; sides only ever holds the two constants.
        if (side == FRONT) {
            result.putExtra(KEY_FRONT, image).putExtra(KEY_FRONT_SUBMISSION_DATA, submissionData)
        } else {
            result.putExtra(KEY_BACK, image).putExtra(KEY_BACK_SUBMISSION_DATA, submissionData)
        }
    }

    companion object {
        const val FRONT = "front"
        const val BACK = "back"
        private const val EXTRA_REQUIRED_CHECK_CAPTURE = "com.q2.q2_mrdc_camera.required_check_capture"
        private const val AUTHORITY = "com.q2.app.core.fileprovider"
        private const val KEYS = "com.q2.module_interface.rdccamera.intentresultkeys."
        const val KEY_FRONT = KEYS + "image_result_front"
        const val KEY_BACK = KEYS + "image_result_back"
        const val KEY_FRONT_SUBMISSION_DATA =
            "com.q2.module_interfaces.rdccamera.intentresultkeys.image_result_front_submission_data"
        const val KEY_BACK_SUBMISSION_DATA =
            "com.q2.module_interfaces.rdccamera.intentresultkeys.image_result_back_submission_data"
        const val KEY_ERROR_TITLE = KEYS + "image_result_error_title"
        const val KEY_ERROR_MESSAGE = KEYS + "image_result_error_message"

        /** requiredCheckCapture "front" or "back" takes that side alone; anything else takes both. */
        fun getIntent(activity: Activity, requiredCheckCapture: String): Intent =
            Intent(activity, RDCCameraActivity::class.java)
                .putExtra(EXTRA_REQUIRED_CHECK_CAPTURE, requiredCheckCapture)
    }
}
