{"status":1,"data":{
"1":{"appid":401,"title":"消消乐","download":"STUB_SERVER/api/apk/xxl.apk","recommend":"消除游戏","packagename":"com.example.xxl","appimage":"STUB_SERVER/api/img/pop1.png","logo":"STUB_SERVER/api/img/icon1.png","signcontrol":0,"signmark":3,"signid":"","signmsg":"","signstatus":0},
"2":{"appid":402,"title":"跑酷","download":"STUB_SERVER/api/apk/run.apk","recommend":"跑酷游戏","packagename":"com.example.run","appimage":"STUB_SERVER/api/img/pop2.png","logo":"STUB_SERVER/api/img/icon2.png"}
}}
