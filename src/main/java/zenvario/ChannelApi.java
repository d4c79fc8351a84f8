package zenvario;

/**
 * A login channel's own API, handed in by the game through ZenvaRio.setLoginChannelApi. The plain
 * type selects the default channel; HWChannelApi selects the Huawei one.
 */
public interface ChannelApi {
}
