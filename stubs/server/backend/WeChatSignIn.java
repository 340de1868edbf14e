// Stand-in for WeChat's sign-in API (https://api.weixin.qq.com/sns/oauth2/access_token), a sign-in service that is
// not rebuilt: it turns the auth code the WeChat app handed the app into an access_token and an openid. The openid
// follows from the code (the same code, the same openid); an empty code gets WeChat's errcode/errmsg answer.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

class WeChatSignIn {

    static JSONObject accessToken(Map<String, String> query) throws JSONException {
        String code = query.get("code");
        if (code == null || code.isEmpty()) {
            return new JSONObject().put("errcode", 41008).put("errmsg", "missing code");
        }
        String openid = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new JSONObject().put("access_token", UUID.randomUUID().toString().replace("-", ""))
                .put("expires_in", 7200).put("openid", openid);
    }
}
