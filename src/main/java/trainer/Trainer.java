/*
 * Wraps one AbstractTrainer and forwards each call unchanged under the screen's step names:
 * prepare sets up the engine, start begins training, startListening marks the user as ready,
 * cancel requests a stop and stop stops.
 */
package trainer;

import app.listener.SoundCallback;

/**
 * What the training screen drives: one trainer, with the screen's steps mapped onto it.
 */
public class Trainer {
    private final AbstractTrainer trainer;

    public Trainer(AbstractTrainer trainer) {
        this.trainer = trainer;
    }

    public void setListener(SoundCallback listener) {
        trainer.setTrainCallback(listener);
    }

    public int getTrainCount() {
        return trainer.getTrainCount();
    }

    public void prepare() {
        trainer.initEngine();
    }

    public void start() {
        trainer.startTrain();
    }

    public void startListening() {
        trainer.setReadyTrain();
    }

    public void pause() {
        trainer.pause();
    }

    public void resume() {
        trainer.resume();
    }

    public void restart() {
        trainer.restart();
    }

    public void next() {
        trainer.next();
    }

    public void cancel() {
        // cancel only asks the trainer to stop through requestStop, while stop calls the trainer's
        // stop method directly.
        trainer.requestStop();
    }

    public void stop() {
        trainer.stop();
    }

    public void release(boolean finished, boolean careMode) {
        trainer.release(finished, careMode);
    }
}
