/*
 * One listener serves all seven toggles: it picks the CommHw setter by the toggled view's id and
 * passes the new checked state. The reboot button calls CommHw's reboot.
 */
package com.braletro.demo.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.braletro.demo.R;
import com.braletro.demo.ui.base.BaseActivity;

/**
 * Drives the F66 board's outputs through CommHw, one toggle each, and reboots it.
 */
public class F66TestActivity extends BaseActivity {

    /**
     * Nothing to load; BaseActivity calls this before initView.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_f66_test);
    }

    @Override
    protected void initEvent() {
        // CommHw.getInstance() is fetched on every change rather than kept.
        CompoundButton.OnCheckedChangeListener toggle = (button, on) -> {
            CommHw hw = CommHw.getInstance();
            switch (button.getId()) {
                case R.id.f66_relay: hw.setGate(on); break;
                case R.id.f66_relay2: hw.setGate2(on); break;
                case R.id.f66_white: hw.setWhite(on); break;
                case R.id.f66_red: hw.setRed(on); break;
                case R.id.f66_green: hw.setGreen(on); break;
                case R.id.f66_ir_led: hw.setIrLed(on); break;
                case R.id.f66_ir: hw.setIr(on); break;
            }
        };
        // Each id here needs a case in the switch above; a toggle without one changes nothing.
        for (int id : new int[]{R.id.f66_relay, R.id.f66_relay2, R.id.f66_white, R.id.f66_red,
                R.id.f66_green, R.id.f66_ir_led, R.id.f66_ir}) {
            ((CompoundButton) findViewById(id)).setOnCheckedChangeListener(toggle);
        }
        findViewById(R.id.f66_reboot).setOnClickListener((View view) -> CommHw.getInstance().reboot());
    }
}
