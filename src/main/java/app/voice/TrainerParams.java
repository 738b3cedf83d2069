package app.voice;

/**
 * Base of the parameters that TrainerCallback.createParams hands to a trainer: each trainer
 * casts it to its own config type.
 */
public class TrainerParams {
}
